package se.synenia.media.reader.event.net;

import java.io.IOException;

/**
 * Why the server could not be reached.
 */
public enum NoInternetCause {
    NO_INTERNET;

    /**
     * The cause of a failed request, or null when the error is not a connection failure.
     */
    public static NoInternetCause fromError(Throwable error) {
        return error instanceof IOException ? NO_INTERNET : null;
    }
}
