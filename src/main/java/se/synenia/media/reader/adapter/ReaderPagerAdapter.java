/*
 * Feeds the article reader's ViewPager with fragments built from the issue's page list, which is
 * read once in the constructor. Each position gets a ReaderPageFragment for an article or an
 * HtmlViewPageFragment for a section; the fragment is created on first request and then kept in a
 * map. The lookup methods turn article ids into positions and back, returning 0 or -1 when there
 * is no match.
 */
package se.synenia.media.reader.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.PageInfo;
import se.synenia.domain.model.ReadingMode;
import se.synenia.media.reader.audio.MiniAudioPlayerHostScrollListener;
import se.synenia.media.reader.fragment.BaseFragment;
import se.synenia.media.reader.fragment.HtmlViewPageFragment;
import se.synenia.media.reader.fragment.ReaderPageFragment;
import se.synenia.media.reader.reader.Reader;
import se.synenia.media.reader.utils.IssueUtil;

/**
 * The reader's pages: an article page for each article, a section page for each section (left out
 * in replica reading mode). Positions are the pages' positions in the issue.
 */
public class ReaderPagerAdapter extends FragmentStatePagerAdapter {
    private final IssueIdentifier contextIssue;
    private final Issue issue;
    private final Reader reader;
    private final MiniAudioPlayerHostScrollListener scrollListener;
    private final List<PageInfo> pages;
    /**
     * Caches fragments by position, so repeated getItem calls from the pager or from listeners
     * return the same instance.
     */
    private final Map<Integer, BaseFragment> fragments = new HashMap<>();

    public ReaderPagerAdapter(Context context, FragmentManager fragmentManager, IssueIdentifier contextIssue, Issue issue,
            Reader reader, MiniAudioPlayerHostScrollListener scrollListener) {
        // Only the current page's fragment is resumed; the others go no further than started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.contextIssue = contextIssue;
        this.issue = issue;
        this.reader = reader;
        this.scrollListener = scrollListener;
        // Computed once, so a later change of reading mode does not change this adapter's pages.
        this.pages = issue.getPages(IssueUtil.INSTANCE.getReadingMode(issue) != ReadingMode.REPLICA);
    }

    @Override
    public BaseFragment getItem(int position) {
        BaseFragment fragment = fragments.get(position);
        if (fragment == null) {
            // Throws for a position outside the list, unlike getPage.
            PageInfo page = pages.get(position);
            fragment = page.getPage().isArticle()
                    ? ReaderPageFragment.newInstance(contextIssue, issue, page.getPage().getArticle(), reader, scrollListener)
                    : HtmlViewPageFragment.forSection(page.getPage().getSection().getName());
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public PageInfo getPage(int position) {
        // Returns null for positions out of range, such as -1 or pages.size().
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    /**
     * The first page of the article, or 0 when no page shows it.
     */
    public int getItemPositionByArticleId(int articleId) {
        // Returns the first match in list order; the value returned is the PageInfo's own
        // position, not the loop index.
        for (PageInfo page : pages) {
            if (page.getPage().isArticle() && page.getPage().getArticle().getId() == articleId) {
                return page.getPosition();
            }
        }
        return 0;
    }

    public int getArticleIdByItemPosition(int position) {
        PageInfo page = getPage(position);
        // Gives -1 for a section page or a position out of range.
        return page != null && page.getPage().isArticle() ? page.getPage().getArticle().getId() : -1;
    }
}
