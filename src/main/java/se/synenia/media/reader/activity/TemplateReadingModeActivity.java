/*
 * Base for reading screens. setState takes title and issue ids from a Bundle and loads that issue
 * from storage through init. A second pair of ids names a context issue, which getContextIssue
 * prefers over the issue itself. The article and sharing hooks have fixed defaults here that
 * subclasses can override.
 */
package se.synenia.media.reader.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.reader.utils.StorageUtils;

/**
 * A screen that reads a downloaded issue page by page. setState names the issue; init loads it.
 */
public abstract class TemplateReadingModeActivity extends BaseFragmentActivity {
    protected ViewPager viewPager;

    private IssueIdentifier issueIdentifier;
    private IssueIdentifier contextIssue;
    private Issue issue;

    public Issue getIssue() {
        return issue;
    }

    public IssueIdentifier getContextIssue() {
        return contextIssue != null ? contextIssue : issueIdentifier;
    }

    /**
     * Loads the issue that setState named from the device.
     */
    public void init() {
        // Reads again only when no issue is held or the held issue has a different identifier, so
        // repeated setState calls for the same issue do not reread storage.
        if (issueIdentifier != null && (issue == null || !issueIdentifier.equals(issue.getIdentifier()))) {
            issue = StorageUtils.readIssue(issueIdentifier);
        }
    }

    public int getCurrentArticleId() {
        return -1;
    }

    public boolean isSharingAllowed() {
        return true;
    }

    public void setCurrentArticleId(int articleId) {
    }

    public void setCurrentPage(int page, boolean smoothScroll) {
        // Ignored until a subclass sets viewPager.
        if (viewPager != null) {
            viewPager.setCurrentItem(page, smoothScroll);
        }
    }

    public void setState(Bundle state) {
        // Both keys must be present; otherwise the identifier set earlier stays.
        if (state.containsKey(IssueContainer.TITLE_ID) && state.containsKey(IssueContainer.ISSUE_ID)) {
            issueIdentifier = new IssueIdentifier(state.getInt(IssueContainer.TITLE_ID), state.getString(IssueContainer.ISSUE_ID));
        }
        if (state.containsKey(IssueContainer.CONTEXT_ISSUE_ID)) {
            contextIssue = new IssueIdentifier(state.getInt(IssueContainer.CONTEXT_TITLE_ID), state.getString(IssueContainer.CONTEXT_ISSUE_ID));
        }
        init();
    }
}
