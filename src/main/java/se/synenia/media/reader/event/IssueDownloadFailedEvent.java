package se.synenia.media.reader.event;

import se.synenia.domain.model.IssueIdentifier;

/**
 * An issue could not be fetched for opening; error is an HttpError.AccessDeniedError when the user
 * has no access to it.
 */
public class IssueDownloadFailedEvent {
    public final IssueIdentifier identifier;
    public final Throwable error;

    public IssueDownloadFailedEvent(IssueIdentifier identifier, Throwable error) {
        this.identifier = identifier;
        this.error = error;
    }
}
