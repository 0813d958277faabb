package unnamed;

import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TaskAwaiter {

  public static final ExecutorService CONTINUATION_EXECUTOR = ThreadPools.create("awaitEvenIfOnMainThread task continuation executor");

  /**
   * Awaits the task regardless of the current thread.
   *
   * @param task The task.
   * @throws InterruptedException if interrupted.
   * @throws TimeoutException if the task has not completed, e.g. after waiting 4 seconds on the main thread.
   */
  public static <T> T await(yf2<T> task) throws InterruptedException, TimeoutException {
    CountDownLatch latch = new CountDownLatch(1);
    task.g(CONTINUATION_EXECUTOR, new LatchCallback(latch, 3));

    if (Looper.getMainLooper() == Looper.myLooper()) {
      // On the main thread, wait no longer than 4 seconds.
      latch.await(4, TimeUnit.SECONDS);
    } else {
      // In the background, wait indefinitely.
      latch.await();
    }

    // Reached after the latch opens or the main-thread wait runs out. A task that is still pending
    // falls through to TimeoutException.
    if (task.n()) {
      return task.j();
    } else if (task.l()) {
      throw new CancellationException("Task is already canceled");
    } else if (task.m()) {
      throw new IllegalStateException(task.i());
    } else {
      throw new TimeoutException();
    }
  }
}
