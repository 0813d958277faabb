/*
 * Shows one article in a ReaderPageLayout. newInstance stores the issue, article, reader and
 * scroll listener in fields, and onCreateView inflates the page and hands them to the layout's
 * init. While the fragment is started, a text settings event is passed to the layout's
 * applyValues.
 */
package se.synenia.media.reader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.synenia.domain.model.Article;
import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.reader.R;
import se.synenia.media.reader.event.ReaderTextSettingsChangedEvent;
import se.synenia.media.reader.reader.Reader;
import se.synenia.media.reader.widget.ReaderPageLayout;

/**
 * One article as a reader page.
 */
public class ReaderPageFragment extends BaseFragment {
    private IssueIdentifier contextIssue;
    private Issue issue;
    private Article article;
    private Reader reader;
    private ReaderPageLayout.ReaderPageScrolled scrollListener;

    public static ReaderPageFragment newInstance(IssueIdentifier contextIssue, Issue issue, Article article, Reader reader,
            ReaderPageLayout.ReaderPageScrolled scrollListener) {
        // The values go into fields, not arguments, so a fragment the system recreates through the
        // no-argument constructor has them all null. With article null, onCreateView then skips
        // init and the event handler does nothing.
        ReaderPageFragment fragment = new ReaderPageFragment();
        fragment.contextIssue = contextIssue;
        fragment.issue = issue;
        fragment.article = article;
        fragment.reader = reader;
        fragment.scrollListener = scrollListener;
        return fragment;
    }

    public Article getArticle() {
        return article;
    }

    /**
     * The page takes new text settings at once; the pages around it take them when they attach.
     */
    public void onEventMainThread(ReaderTextSettingsChangedEvent event) {
        View view = getView();
        // getView is null before onCreateView and after the view is destroyed, and BaseFragment
        // receives events only between onStart and onStop.
        if (view != null && article != null) {
            ((ReaderPageLayout) view.findViewById(R.id.fragment_reader_layout)).applyValues(event.values);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the activity as context: the page layout asks its activity for sharing and
        // the replica.
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_reader_page, container, false);
        if (article != null) {
            ReaderPageLayout layout = view.findViewById(R.id.fragment_reader_layout);
            layout.init(contextIssue, issue, article, reader, scrollListener);
        }
        return view;
    }
}
