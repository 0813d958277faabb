package se.synenia.media.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler;
import se.synenia.stubs.StubServer;

/**
 * Runs the stand-in server (stubs/) on a free port of 127.0.0.1 for each test, with the app pointed
 * at it.
 */
public class StubServerRule extends ExternalResource {
    private StubServer server;
    private boolean stopped;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        Config.setBaseUrl(server.baseUrl());
    }

    @Override
    protected void after() {
        stop();
    }

    public String baseUrl() {
        return server.baseUrl();
    }

    public void setAppConfig(String json) {
        server.setAppConfig(json);
    }

    public void stop() {
        if (!stopped) {
            server.stop();
            stopped = true;
        }
    }

    /**
     * Waits until the requests posted to ApiRequestHandler so far have run.
     */
    public static void drainRequests() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ApiRequestHandler.postRequest(done::countDown);
        if (!done.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("requests still running");
        }
    }

    /**
     * Runs the main thread's work, 10 ms of its clock at a time, until the condition holds, while the
     * app's background work goes on (10 s at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
