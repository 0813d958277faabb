/*
 * Click listener that sends clicks on a view into the article reader activity, choosing the
 * handler from a mode fixed at construction.
 */
package unnamed;

import android.view.View;

import se.synenia.media.reader.activity.ArticleReaderActivity;

public final class ArticleReaderClickListener implements View.OnClickListener {
    public final ArticleReaderActivity activity;
    public final int mode;

    public ArticleReaderClickListener(ArticleReaderActivity articleReaderActivity, int mode) {
        this.mode = mode;
        this.activity = articleReaderActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ArticleReaderActivity.onArticleListClicked(this.activity, view);
                return;
            // Mode 0 is the only one with its own handler; any other value, such as 1 or -5,
            // toggles the slider bar.
            default:
                ArticleReaderActivity.toggleSliderBar(this.activity, view);
                return;
        }
    }
}
