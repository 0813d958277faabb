package se.synenia.media.reader.net.apiRequestHandle;

import java.util.concurrent.ExecutorService;

/**
 * Runs the app's server requests off the main thread, one after another.
 */
public final class ApiRequestHandler {
    private static final ExecutorService REQUESTS = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "api-requests");
        thread.setDaemon(true);
        return thread;
    });

    private ApiRequestHandler() {
    }

    public static void postRequest(Runnable request) {
        REQUESTS.execute(request);
    }
}
