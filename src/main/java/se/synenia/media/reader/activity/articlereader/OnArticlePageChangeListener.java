/*
 * Listens to the article reader's ViewPager. On each page selection it moves the section info and
 * the dot indicator, reports the shown article, and tells the activity whether an HTML section
 * page or an article page is up. It also tracks whether the change began with a user drag, so that
 * only swipes stop audio playback.
 */
package se.synenia.media.reader.activity.articlereader;

import androidx.viewpager.widget.ViewPager;

import se.synenia.media.reader.activity.ArticleReaderActivity;
import se.synenia.media.reader.adapter.ReaderPagerAdapter;
import se.synenia.media.reader.fragment.HtmlViewPageFragment;

/**
 * Keeps the reader's bars in step with the page that is shown.
 */
public class OnArticlePageChangeListener implements ViewPager.OnPageChangeListener {
    private final ArticleReaderActivity activity;
    private final ViewPager viewPager;
    private boolean dragged;

    public OnArticlePageChangeListener(ArticleReaderActivity activity, ViewPager viewPager) {
        this.activity = activity;
        this.viewPager = viewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The section info and the dot move even when there is no adapter; everything after the
        // null check needs one.
        ReaderPagerAdapter adapter = (ReaderPagerAdapter) viewPager.getAdapter();
        activity.updateSectionInfo(position);
        activity.dotIndicator().setCurrentDot(position, true);
        if (adapter == null) {
            return;
        }
        // Section pages report -1 as the article id.
        activity.currentlyDisplayedArticleChanged(adapter.getArticleIdByItemPosition(position));
        // A swipe stops reading aloud; pages the reader turns itself keep it going.
        if (dragged && activity.isReading()) {
            activity.stopPlayback();
        }
        // Cleared on every selection, so a later page change made in code is not taken for a
        // swipe.
        dragged = false;
        // getItem returns the adapter's cached fragment, so this check creates a new page only
        // when none exists yet for that position.
        if (adapter.getItem(position) instanceof HtmlViewPageFragment) {
            activity.onHtmlPageDisplayed();
        } else {
            activity.onReaderPageDisplayed();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            dragged = true;
        }
    }
}
