/*
 * A pager adapter holding at most one fragment. setArticle builds a new ReaderPageFragment, and
 * notifyDataSetChanged makes the pager ask again for the count and the item. getCount is 0 until
 * the first setArticle and 1 after it.
 */
package se.synenia.media.reader.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import se.synenia.domain.model.Article;
import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.reader.audio.MiniAudioPlayerHostScrollListener;
import se.synenia.media.reader.fragment.ReaderPageFragment;
import se.synenia.media.reader.reader.Reader;

/**
 * One page: a child article shown on its own above the issue's pages.
 */
public class SingleFragmentAdapter extends FragmentStatePagerAdapter {
    private final MiniAudioPlayerHostScrollListener scrollListener;
    private ReaderPageFragment fragment;

    public SingleFragmentAdapter(FragmentManager fragmentManager, MiniAudioPlayerHostScrollListener scrollListener) {
        // With this behaviour only the current fragment reaches the resumed state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.scrollListener = scrollListener;
    }

    /**
     * Each call replaces the held fragment, so getItem no longer returns the previous one.
     */
    public void setArticle(IssueIdentifier contextIssue, Issue issue, Article article, Reader reader, ArticleReaderActivity activity) {
        fragment = ReaderPageFragment.newInstance(contextIssue, issue, article, reader, scrollListener);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the held fragment for any position. With a count of 1 the pager only asks for
        // position 0.
        return fragment;
    }

    @Override
    public int getCount() {
        return fragment == null ? 0 : 1;
    }
}
