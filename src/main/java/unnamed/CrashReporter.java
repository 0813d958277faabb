package unnamed;

/**
 * Stand-in for the crash-reporting service, which is not part of this build: it only logs what
 * would be recorded.
 */
public final class CrashReporter {
    private static final CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Logger.INSTANCE.error(throwable, "Recorded exception");
    }
}
