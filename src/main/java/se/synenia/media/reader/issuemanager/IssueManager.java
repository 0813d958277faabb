package se.synenia.media.reader.issuemanager;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.IssueInfo;
import se.synenia.domain.model.net.DataResult;

public interface IssueManager {
    /**
     * A title's newest issues from the server, at most max, with what the device holds of each.
     */
    Observable<DataResult<List<IssueInfo>>> requestLatestIssuesStream(int titleId, int max);

    /**
     * The newest issues of all titles, at most max.
     */
    Observable<DataResult<List<IssueInfo>>> requestLatestIssues(int max);

    void deleteDownloadedIssue(IssueIdentifier identifier);
}
