/*
 * Drives AudioService under Robolectric through a MediaControllerCompat and checks the playback
 * states, audio focus, notification actions and browser connection that follow. Each test builds
 * and creates a fresh service in startService, points SessionServiceControls at that service's
 * framework session, and destroys the service in stopService. Transport commands reach the session
 * through SessionServiceControls.dispatch, and the session runs its callbacks on the main looper.
 * state() idles that looper before reading, so each command's effect is visible.
 */
package se.synenia.media.audio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import androidx.media.MediaBrowserServiceCompat;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The shadows setting installs SessionServiceControls for every test in this class, so every
 * MediaController.TransportControls call made here goes through dispatch below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioServiceTest.SessionServiceControls.class)
public class AudioServiceTest {
    /**
     * Does what the system's media session service does and Robolectric does not: hands a
     * controller's transport command to the session, which runs its callback on its handler.
     */
    @Implements(MediaController.TransportControls.class)
    public static class SessionServiceControls {
        /**
         * Static because Robolectric creates the shadow instances itself, so every instance
         * dispatches to this one field; startService sets it to the new service's session before
         * any command is sent.
         */
        public static MediaSession session;

        /**
         * Builds the argument list that the session's dispatch methods take: a RemoteUserInfo for
         * the caller first, then the command's own arguments. Example: playFromUri passes 2 args,
         * so all has length 3, with the Uri at index 1 and the Bundle at index 2.
         */
        private static void dispatch(String method, ClassParameter<?>... args) {
            ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
            // The caller is this process, by its pid and uid, with the package name "test".
            all[0] = ClassParameter.from(RemoteUserInfo.class, new RemoteUserInfo("test", Process.myPid(), Process.myUid()));
            System.arraycopy(args, 0, all, 1, args.length);
            // Reflection is needed because the session's dispatch methods are not public API; the
            // method is matched by the declared classes in each ClassParameter.
            ReflectionHelpers.callInstanceMethod(session, method, all);
        }

        /**
         * Each override names the session method for its command. The session runs the callback on
         * its handler, so tests must idle the main looper before they read the state.
         */
        @Implementation
        protected void play() { dispatch("dispatchPlay"); }

        @Implementation
        protected void pause() { dispatch("dispatchPause"); }

        @Implementation
        protected void stop() { dispatch("dispatchStop"); }

        @Implementation
        protected void playFromUri(Uri uri, Bundle extras) {
            // Classes are given explicitly, so a null extras Bundle, as most tests send, still
            // matches the dispatch method's signature.
            dispatch("dispatchPlayFromUri", ClassParameter.from(Uri.class, uri), ClassParameter.from(Bundle.class, extras));
        }
    }

    private static final Uri CLIP = Uri.parse("https://example.test/article.mp3");

    private Application app;
    private ServiceController<AudioService> serviceController;
    private AudioService service;
    private MediaControllerCompat controller;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        // A 60 s clip, so the player's end-of-clip timer does not fire during a test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, CLIP), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // create() runs onCreate only; the service is never started, and only the connection test
        // binds it.
        serviceController = Robolectric.buildService(AudioService.class).create();
        service = serviceController.get();
        // The private session field is read by reflection, because dispatch must call into the
        // framework MediaSession that it wraps.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "session");
        SessionServiceControls.session = (MediaSession) session.getMediaSession();
        // Built from the service's own token, so this controller's commands go through
        // SessionServiceControls and its playback state comes from that session.
        controller = new MediaControllerCompat(app, service.getSessionToken());
    }

    @After
    public void stopService() {
        // TtsService is static: the service must leave it, or the next test's clip ends reach it.
        serviceController.destroy();
    }

    /**
     * Every state assertion goes through here; some tests call it only for the idling, so that the
     * notification is up to date.
     */
    private int state() {
        shadowOf(Looper.getMainLooper()).idle();
        return controller.getPlaybackState().getState();
    }

    private String actionTitles() {
        // The service posted its notification under this id. Its actions are read in order and
        // joined by single spaces, for example "Jump back Pause Jump forward Close".
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(675088);
        StringBuilder titles = new StringBuilder();
        for (Notification.Action action : notification.actions) {
            titles.append(action.title).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void transportControlsPlayPauseAndStopTheClip() {
        // Each command is followed by state(); without that idle, the state read would still be
        // the one from before the command.
        controller.getTransportControls().playFromUri(CLIP, null);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        controller.getTransportControls().pause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        controller.getTransportControls().play();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        controller.getTransportControls().stop();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
    }

    @Test
    public void aClipStartedPartWayEndsAtTheEndOfTheFileAndGivesBackTheFocus() throws InterruptedException {
        Bundle extras = new Bundle();
        // Starts the 60 s clip at 59.5 s, so the clip ends on its own within the test.
        extras.putLong("start.POSITION", 59_500);
        controller.getTransportControls().playFromUri(CLIP, extras);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // Half a second of the 60 s clip is left.
        for (int i = 0; i < 100 && state() != PlaybackStateCompat.STATE_STOPPED; i++) {
            // Real sleeps of 50 ms, 100 rounds at most, so about 5 s; each round idles the looper
            // through state() until STOPPED is seen.
            Thread.sleep(50);
        }
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        // The clip's end made the service give up its audio focus and deactivate its session.
        assertNotNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusRequest());
        assertFalse(SessionServiceControls.session.isActive());
    }

    @Test
    public void lostAudioFocusPauses() {
        controller.getTransportControls().playFromUri(CLIP, null);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        // Calls the focus listener that the service registered with its last request, as the
        // system would on a transient loss.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
    }

    @Test
    public void notificationOffersPauseWhilePlayingAndPlayWhilePaused() {
        controller.getTransportControls().playFromUri(CLIP, null);
        state();
        assertEquals("Jump back Pause Jump forward Close", actionTitles());
        controller.getTransportControls().pause();
        state();
        assertEquals("Jump back Play Jump forward Close", actionTitles());
    }

    @Test
    public void connectionResumesAndForwardsPlaybackStates() {
        // Makes the app's bindService return this service's browser binder, so the connection's
        // MediaBrowser reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        AudioServiceConnection connection = new AudioServiceConnection(app);
        // Subscribes before connecting, so that every state the connection forwards is recorded.
        TestObserver<PlaybackStateCompat> states = connection.playbackStates.test();
        connection.mediaBrowser.connect();
        state();
        connection.mediaController.getTransportControls().playFromUri(CLIP, null);
        state();
        connection.mediaController.getTransportControls().pause();
        state();
        connection.resume();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // The last state forwarded to subscribers must match the session's state after resume().
        assertEquals(PlaybackStateCompat.STATE_PLAYING, states.values().get(states.valueCount() - 1).getState());
    }
}
