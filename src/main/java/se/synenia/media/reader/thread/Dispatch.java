/*
 * Routes Runnables either to the main thread, through a Handler on the main Looper, or to a shared
 * pool of background threads. after(ms) returns a Delayed that posts to the main thread once that
 * many milliseconds have passed.
 */
package se.synenia.media.reader.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

/**
 * Runs work on the main thread or on a background thread: {@code Dispatch.async.main(r)},
 * {@code Dispatch.async.bg(r)}, and {@code Dispatch.after(ms).main(r)} for a delayed main-thread run.
 */
public final class Dispatch {
    public static final Async async = new Async();

    /**
     * The cached pool makes threads as needed and reuses idle ones. Daemon threads do not keep the
     * process alive on their own.
     */
    private static final ExecutorService BACKGROUND = java.util.concurrent.Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "dispatch-bg");
        thread.setDaemon(true);
        return thread;
    });

    private Dispatch() {
    }

    public static Delayed after(int ms) {
        return new Delayed(ms);
    }

    public static final class Async {
        private Async() {
        }

        public void main(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        public void bg(Runnable runnable) {
            BACKGROUND.execute(runnable);
        }
    }

    public static final class Delayed {
        private final int ms;

        private Delayed(int ms) {
            this.ms = ms;
        }

        public void main(Runnable runnable) {
            new Handler(Looper.getMainLooper()).postDelayed(runnable, ms);
        }
    }
}
