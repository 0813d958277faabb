package unnamed;

import android.view.View;

import se.synenia.media.reader.activity.ArticleReaderActivity;

public final class ArticleReaderClickListener implements View.OnClickListener {
    public final ArticleReaderActivity activity;
    public final int mode;

    /**
     * One class serves two click targets; the mode value picks the handler.
     */
    public ArticleReaderClickListener(ArticleReaderActivity articleReaderActivity, int i) {
        this.mode = i;
        this.activity = articleReaderActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        ArticleReaderActivity articleReaderActivity = this.activity;
        // Mode 0 opens the article list; every other value, not only 1, toggles the slider bar.
        switch (i) {
            case 0:
                ArticleReaderActivity.onArticleListClicked(articleReaderActivity, view);
                return;
            default:
                ArticleReaderActivity.toggleSliderBar(articleReaderActivity, view);
                return;
        }
    }
}
