package se.synenia.domain.model;

/**
 * An HTTP answer that is not a success.
 */
public class HttpError extends Exception {
    public final int code;

    public HttpError(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The server refused the content: the user has no access to it.
     */
    public static class AccessDeniedError extends Exception {
        public AccessDeniedError(String message) {
            super(message);
        }
    }
}
