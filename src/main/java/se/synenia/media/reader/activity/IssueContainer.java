package se.synenia.media.reader.activity;

import android.os.Bundle;

import se.synenia.domain.model.IssueIdentifier;

/**
 * The extras that name the issue a reading screen shows and the issue it was opened from.
 */
public final class IssueContainer {
    public static final String TITLE_ID = "title_id";
    public static final String ISSUE_ID = "issue_id";
    public static final String CONTEXT_TITLE_ID = "context_title_id";
    public static final String CONTEXT_ISSUE_ID = "context_issue_id";

    private IssueContainer() {
    }

    public static void putExtras(Bundle extras, IssueIdentifier issue, IssueIdentifier contextIssue) {
        extras.putInt(TITLE_ID, issue.getTitleId());
        extras.putString(ISSUE_ID, issue.getIssueId());
        extras.putInt(CONTEXT_TITLE_ID, contextIssue.getTitleId());
        extras.putString(CONTEXT_ISSUE_ID, contextIssue.getIssueId());
    }
}
