/*
 * Checks sticky delivery in EventBus. An event posted sticky before anyone subscribes reaches a
 * later subscriber twice: through onEvent on the registering thread, and through onEventMainThread
 * once the main looper runs. After removeStickyEvent it no longer reaches new subscribers. Screen
 * records what each handler received and the thread the main-thread handler ran on.
 */
package se.synenia.media.reader.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.synenia.media.reader.event.UserTokenUpdatedEvent;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    public static class Screen {
        final List<Object> onPostingThread = new ArrayList<>();
        final List<Object> onMainThread = new ArrayList<>();
        Thread mainHandlerThread;

        public void onEvent(UserTokenUpdatedEvent event) {
            onPostingThread.add(event);
        }

        /**
         * Declares Object as its parameter, unlike onEvent, which takes UserTokenUpdatedEvent.
         */
        public void onEventMainThread(Object event) {
            onMainThread.add(event);
            mainHandlerThread = Thread.currentThread();
        }
    }

    @Test
    public void aStickyEventReachesALaterSubscriberUntilRemoved() throws Exception {
        EventBus bus = new EventBus();
        UserTokenUpdatedEvent sticky = new UserTokenUpdatedEvent();
        bus.postSticky(sticky);

        Screen screen = new Screen();
        // Registering on a worker means onEvent must already have run on that thread when join
        // returns, while the main-thread delivery stays queued until the idle.
        Thread worker = new Thread(() -> bus.register(screen));
        worker.start();
        worker.join();
        assertEquals(Collections.singletonList(sticky), screen.onPostingThread);
        assertTrue(screen.onMainThread.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(sticky), screen.onMainThread);
        // The main-thread handler must run on the main looper's thread, not on the worker that
        // registered.
        assertSame(Looper.getMainLooper().getThread(), screen.mainHandlerThread);
        assertNotSame(worker, screen.mainHandlerThread);

        // Once the event is removed, a newly registered subscriber gets no replay.
        bus.removeStickyEvent(sticky);
        Screen later = new Screen();
        bus.register(later);
        assertTrue(later.onPostingThread.isEmpty());
    }
}
