/*
 * Supplies two shared Executor instances, one that runs each task at once on the calling thread
 * and one that posts it to the Android main thread. It also offers a helper that stops an
 * ExecutorService and blocks until its threads end or a deadline passes.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public final class Executors {
    public static final class DirectExecutor implements Executor {
        @Override
        public void execute(@NotNull Runnable runnable) {
            // Runs synchronously, so the caller blocks until the task returns and any exception
            // reaches the caller of execute.
            runnable.run();
        }
    }


    public static final class MainThreadExecutor implements Executor {
        @NotNull
        public final Handler handler;

        public MainThreadExecutor() {
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute(@NotNull Runnable runnable) {
            this.handler.post(runnable);
        }
    }

    @NotNull
    public static final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
    @NotNull
    public static final DirectExecutor directExecutor = new DirectExecutor();

    public static final void shutdownAndAwait(@NotNull ExecutorService executorService) {
        executorService.shutdownNow();
        try {
            // Up to two waits of 5 seconds each, so the call blocks about 10 seconds at most
            // before it throws.
            if(!executorService.awaitTermination(5L, TimeUnit.SECONDS)) {
                executorService.shutdownNow();
                if(!executorService.awaitTermination(5L, TimeUnit.SECONDS)) {
                    throw new RuntimeException("Failed to shutdown");
                }
            }
        }
        catch(InterruptedException interruptedException) {
            executorService.shutdownNow();
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new RuntimeException(interruptedException);
        }
    }
}
