package se.synenia.media.reader.event;

import se.synenia.domain.model.IssueInfo;

/**
 * The user asked to remove a downloaded issue from the start page; the start page confirms first.
 */
public class StartPageAskRemoveIssueEvent {
    public final IssueInfo issueInfo;

    public StartPageAskRemoveIssueEvent(IssueInfo issueInfo) {
        this.issueInfo = issueInfo;
    }
}
