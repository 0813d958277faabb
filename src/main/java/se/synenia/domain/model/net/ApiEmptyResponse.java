package se.synenia.domain.model.net;

/**
 * The answer to a request whose success has no body.
 */
public class ApiEmptyResponse {
    private final Throwable error;

    public ApiEmptyResponse(Throwable error) {
        this.error = error;
    }

    public boolean indicatesSuccess() {
        return error == null;
    }

    public Throwable getError() {
        return error;
    }
}
