/*
 * Plays an article's audio end to end under Robolectric: an AudioService instance is created and
 * bound for the app's media browser, the audio file is registered with ShadowMediaPlayer, an issue
 * is downloaded and the reader opened. The test then drives playback from the reader's play
 * control, the mini player, the notification's actions and an audio focus loss, and after each
 * step waits for the MediaPlayer inside TtsService's AudioPlayer to reach the expected state
 * before checking the mini player's icon.
 */
package se.synenia.media.reader.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.audio.service.AudioService;
import se.synenia.media.audio.service.AudioServiceTest.SessionServiceControls;
import se.synenia.media.reader.R;
import se.synenia.media.reader.StubServerRule;
import se.synenia.media.reader.activity.ArticleReaderActivity;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.tts.AudioPlayer;
import se.synenia.tts.TtsService;

/** Article audio from the stand-in server, played by AudioService and driven from the reader and the notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SessionServiceControls.class)
public class ArticleAudioTest {
    /**
     * Its baseUrl gives the audio file's address, media/read-aloud.wav.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the test so assertControl can find the mini player's control button.
     */
    private ArticleReaderActivity reader;

    @Test
    public void theArticlesPlayControlPlaysItsAudioWithTheMiniPlayerAndTheNotification() throws Exception {
        // The device's AudioService, reachable for the app's media browser.
        ServiceController<AudioService> services = Robolectric.buildService(AudioService.class).create();
        AudioService service = services.get();
        // The SessionServiceControls shadow is handed the framework MediaSession behind the
        // service's private session field, read by reflection.
        SessionServiceControls.session = (MediaSession) ((MediaSessionCompat) ReflectionHelpers.getField(service, "session")).getMediaSession();
        // A bind to AudioService's component now receives the binder this instance returns for the
        // media browser interface, so the app's browser connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        Uri audio = Uri.parse(stub.baseUrl() + "media/read-aloud.wav");
        // The audio URL is registered as a 60 000 ms track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, audio), new ShadowMediaPlayer.MediaInfo(60_000, 0));

        assertTrue(IssueDownloadService.forIssue(new IssueIdentifier(1, "mp-2024-05-03")).download().indicatesSuccess());
        reader = Robolectric.buildActivity(ArticleReaderActivity.class, new Intent(app, ArticleReaderActivity.class)
                .putExtra("title_id", 1).putExtra("issue_id", "mp-2024-05-03")).setup().get();
        ((ViewPager) reader.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        View miniPlayer = reader.findViewById(R.id.minified_audio_player);
        assertEquals(View.GONE, miniPlayer.getVisibility());

        reader.findViewById(R.id.audio_play_pause).performClick();
        awaitPlayer(ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(app, audio), shadowOf(player()).getDataSource());
        // The app started AudioService: the system hands it the intent, and it goes to the foreground.
        List<Intent> starts = shadowOf(app).getAllStartedServices();
        // The last started service intent is the one the play click sent; delivering it with flags
        // 0 and start id 1 makes the service post its foreground notification, expected under id
        // 675088.
        Intent started = starts.get(starts.size() - 1);
        assertEquals(AudioService.class.getName(), started.getComponent().getClassName());
        services.withIntent(started).startCommand(0, 1);
        assertEquals(675088, shadowOf(service).getLastForegroundNotificationId());
        TextView title = miniPlayer.findViewById(R.id.article_name);
        // The title is awaited rather than read at once, since the audio is fetched off the main
        // looper.
        await(() -> title.getText().toString().equals("A day with the orchestra"));
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        assertControl(R.drawable.ic_audio_mini_player_pause);

        // The control toggles pause and play, and its icon must follow the player's state each
        // time.
        miniPlayer.findViewById(R.id.control_button).performClick();
        awaitPlayer(ShadowMediaPlayer.State.PAUSED);
        assertControl(R.drawable.ic_audio_mini_player_play);
        miniPlayer.findViewById(R.id.control_button).performClick();
        awaitPlayer(ShadowMediaPlayer.State.STARTED);
        assertControl(R.drawable.ic_audio_mini_player_pause);

        // The notification's Pause and Play actions are sent directly as PendingIntents.
        notificationAction("Pause").send();
        awaitPlayer(ShadowMediaPlayer.State.PAUSED);
        assertControl(R.drawable.ic_audio_mini_player_play);
        notificationAction("Play").send();
        awaitPlayer(ShadowMediaPlayer.State.STARTED);
        assertControl(R.drawable.ic_audio_mini_player_pause);

        // Closing the mini player must return the player to IDLE, hide the mini player, leave the
        // foreground and remove the notification.
        miniPlayer.findViewById(R.id.audio_close_button).performClick();
        awaitPlayer(ShadowMediaPlayer.State.IDLE);
        assertEquals(View.GONE, miniPlayer.getVisibility());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(675088));

        // Another app takes the audio focus for a while: the article's audio pauses.
        reader.findViewById(R.id.audio_play_pause).performClick();
        awaitPlayer(ShadowMediaPlayer.State.STARTED);
        // The focus listener the app last requested is called with a transient loss.
        shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        awaitPlayer(ShadowMediaPlayer.State.PAUSED);
        assertControl(R.drawable.ic_audio_mini_player_play);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MediaPlayer player() {
        // Reads TtsService's private static audioPlayer and then its mMediaPlayer field by
        // reflection; this is the player whose shadow state the test waits on.
        AudioPlayer audioPlayer = ReflectionHelpers.getStaticField(TtsService.class, "audioPlayer");
        return ReflectionHelpers.getField(audioPlayer, "mMediaPlayer");
    }

    /** Runs the main looper until the condition holds: the article audio is fetched off it. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 seconds, running the main looper and sleeping 25 ms between checks,
        // then runs the looper once more so work posted by the last change has run before the
        // assert.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(25);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    private static void awaitPlayer(ShadowMediaPlayer.State state) throws InterruptedException {
        await(() -> shadowOf(player()).getState() == state);
    }

    /**
     * The control must be visible and its drawable created from the given resource id, the icon
     * for the player's current state.
     */
    private void assertControl(int drawable) {
        ImageView control = reader.findViewById(R.id.minified_audio_player).findViewById(R.id.control_button);
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals(drawable, shadowOf(control.getDrawable()).getCreatedFromResId());
    }

    private PendingIntent notificationAction(String title) {
        // Looks up the notification posted under 675088 and returns the action whose title equals
        // the text; contentEquals compares against any CharSequence title, and no match throws
        // AssertionError.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(675088);
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                return action.actionIntent;
            }
        }
        throw new AssertionError("no " + title + " action");
    }
}
