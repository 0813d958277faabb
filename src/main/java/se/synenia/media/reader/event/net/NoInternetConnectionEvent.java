package se.synenia.media.reader.event.net;

/**
 * A request could not reach the server.
 */
public class NoInternetConnectionEvent {
    public final NoInternetCause cause;

    public NoInternetConnectionEvent(NoInternetCause cause) {
        this.cause = cause;
    }
}
