/*
 * A fetch gives either a Success holding the config or an Error holding the cause, and both carry
 * where the answer came from. The private constructor allows only classes nested in this one to
 * extend it.
 */
package se.synenia.domain.model;

/**
 * The outcome of fetching the app config, and whether it came from the server or the cache.
 */
public abstract class AppConfigResult {
    public final boolean fetchedOnline;
    public final boolean fromCache;

    private AppConfigResult(boolean fetchedOnline, boolean fromCache) {
        this.fetchedOnline = fetchedOnline;
        this.fromCache = fromCache;
    }

    public static class Success extends AppConfigResult {
        private final AppConfig appConfig;

        public Success(AppConfig appConfig, boolean fetchedOnline, boolean fromCache) {
            super(fetchedOnline, fromCache);
            this.appConfig = appConfig;
        }

        public AppConfig getAppConfig() {
            return appConfig;
        }
    }

    /**
     * Error keeps the same two flags as Success, so a caller can tell a failed online fetch from a
     * failed cache read.
     */
    public static class Error extends AppConfigResult {
        private final Throwable throwable;

        public Error(Throwable throwable, boolean fetchedOnline, boolean fromCache) {
            super(fetchedOnline, fromCache);
            this.throwable = throwable;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }
}
