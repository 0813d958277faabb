/*
 * A LinearLayout card that shows one child article's title. init fills in the title and makes a
 * tap open that article, and applyValues restyles the title from the reader settings. Both methods
 * look up child_article_title among the card's children, so they work only after the layout
 * containing that view has been inflated.
 */
package se.synenia.media.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.synenia.domain.model.Article;
import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.ArticleReaderActivity;
import se.synenia.media.reader.model.DisplayMode;
import se.synenia.media.reader.model.ReaderSettingsValues;
import se.synenia.media.reader.utils.ArticleUtil;

/**
 * A card for a child article below the main one; a tap shows the child article on its own.
 */
public class ReaderChildArticleView extends LinearLayout {
    public ReaderChildArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(IssueIdentifier contextIssue, Issue issue, Article article) {
        TextView title = findViewById(R.id.child_article_title);
        title.setText(ArticleUtil.INSTANCE.determineArticleTitle(getContext(), issue, article));
        // The tap does something only when the view's context is an ArticleReaderActivity; in any
        // other context it is ignored.
        setOnClickListener(v -> {
            if (getContext() instanceof ArticleReaderActivity) {
                ((ArticleReaderActivity) getContext()).showSingleArticle(article);
            }
        });
    }

    public void applyValues(ReaderSettingsValues values) {
        TextView title = findViewById(R.id.child_article_title);
        // The colour is taken from the display mode when this runs, so a change of mode needs
        // another call.
        title.setTextColor(values.getDisplayMode().getColor(DisplayMode.ColorType.foregroundColor, getContext()));
        title.setTypeface(values.getTypeface());
    }
}
