/*
 * Starts each screen the Settings tab leads to directly with Robolectric, and checks what it
 * stores or shows. The automatic delete and automatic download screens write their choices on each
 * click, and that is read back through Preferences or a new AutomaticDownloadManagerImpl. Voice
 * select fills its list only after the TextToSpeech init callback, which the test fires by hand.
 * The last test inflates the settings layout by itself to check its rows, then opens the debug
 * dialog.
 */
package se.synenia.media.reader.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.Locale;

import io.reactivex.rxjava3.observers.TestObserver;
import se.synenia.media.reader.Config;
import se.synenia.media.reader.R;
import se.synenia.media.reader.StubServerRule;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.automaticdownloadmanager.AutomaticDownloadManagerImpl;
import se.synenia.media.reader.automaticdownloadmanager.storage.AutomaticDownloadPreferenceStorage;
import se.synenia.media.reader.databinding.AutomaticDeleteLayoutBinding;
import se.synenia.media.reader.databinding.FragmentSettingsBinding;
import se.synenia.media.reader.databinding.SettingsRowBinding;
import se.synenia.media.reader.screens.settings.automaticdelete.AutomaticDeleteActivity;
import se.synenia.media.reader.screens.settings.automaticdownload.AutomaticDownloadsActivity;
import se.synenia.media.reader.screens.settings.licenses.LicensesActivity;
import se.synenia.media.reader.screens.voiceselect.VoiceSelectActivity;
import se.synenia.media.reader.utils.DebugUtil;
import se.synenia.media.reader.utils.Preferences;
import unnamed.SettingsModel;

/** The screens the Settings tab opens, each started with its intent. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * A UK English voice of normal quality and latency that needs no network; the test voices
     * differ only by name.
     */
    private static Voice voice(String name) {
        return new Voice(name, Locale.UK, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet());
    }

    @Test
    public void automaticDeleteStoresTheChosenDaysAndMinusOneWhenSwitchedOff() {
        Activity activity = Robolectric.setupActivity(AutomaticDeleteActivity.class);
        AutomaticDeleteLayoutBinding view = AutomaticDeleteLayoutBinding.bind(
                activity.findViewById(R.id.automatic_delete_root_view));
        // With nothing stored, the switch is off and the day choices are hidden.
        assertFalse(view.automaticDeleteSwitch.isChecked());
        assertEquals(View.GONE, view.daysContainer.getVisibility());

        // Switching on stores a default of 7 days at once and shows the day choices.
        view.automaticDeleteSwitch.performClick();
        assertEquals(7, Preferences.getAutoDeleteDays());
        assertEquals(View.VISIBLE, view.daysContainer.getVisibility());
        view.buttonThirtyDays.performClick();
        assertEquals(30, Preferences.getAutoDeleteDays());
        view.buttonTwoDays.performClick();
        assertEquals(2, Preferences.getAutoDeleteDays());

        // Switching off stores -1 and hides the day choices again.
        view.automaticDeleteSwitch.performClick();
        assertEquals(-1, Preferences.getAutoDeleteDays());
        assertEquals(View.GONE, view.daysContainer.getVisibility());

        // Opened again, the screen shows what was stored.
        Preferences.setAutoDeleteDays(30);
        // The stored 30 days makes the new screen start with the switch on and the thirty-day
        // button checked.
        view = AutomaticDeleteLayoutBinding.bind(Robolectric.setupActivity(AutomaticDeleteActivity.class)
                .findViewById(R.id.automatic_delete_root_view));
        assertTrue(view.automaticDeleteSwitch.isChecked());
        assertTrue(view.buttonThirtyDays.isChecked());
    }

    @Test
    public void automaticDownloadsStoresEachTitlesSwitch() throws Exception {
        Activity activity = Robolectric.setupActivity(AutomaticDownloadsActivity.class);
        // The titles come from the server; draining requests and idling the looper lets the screen
        // add one switch per title, three in all.
        StubServerRule.drainRequests();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout titles = activity.findViewById(R.id.titles_container);
        assertEquals(3, titles.getChildCount());
        SwitchCompat second = (SwitchCompat) titles.getChildAt(1);
        assertEquals("Evening Herald", second.getText().toString());

        // Turning on the second switch makes title id 2 the only offline title; a new manager over
        // the same preference storage reads that stored set.
        second.performClick();
        AutomaticDownloadManagerImpl manager = new AutomaticDownloadManagerImpl(new AutomaticDownloadPreferenceStorage());
        assertEquals(Collections.singleton(2), manager.getOfflineTitles());
        ((SwitchCompat) titles.getChildAt(0)).performClick();
        // After the first switch is turned on and the second turned off, only id 1 is left, so
        // each switch adds or removes only its own title.
        second.performClick();
        assertEquals(Collections.singleton(1), manager.getOfflineTitles());
    }

    @Test
    public void licencesShowTheLibrariesWithTheirLicences() {
        Activity activity = Robolectric.setupActivity(LicensesActivity.class);
        // Each library name is followed on the next line by the name of its licence.
        String text = ((TextView) activity.findViewById(R.id.licenses_text)).getText().toString();
        assertTrue(text.contains("RxJava 2 and RxJava 3\nApache License 2.0"));
        assertTrue(text.contains("Google Play Billing Library\nAndroid Software Development Kit License"));
    }

    @Test
    public void voiceSelectListsTheVoicesAndAPickIsStoredAndPublished() {
        // The voices are added out of name order, and the list is expected to show them sorted,
        // with the name ending in a first.
        ShadowTextToSpeech.addVoice(voice("en-gb-x-b"));
        ShadowTextToSpeech.addVoice(voice("en-gb-x-a"));
        // Subscribing before the activity starts means no voice event is missed.
        TestObserver<SettingsModel.VoiceEvent> events = SettingsModel.getInstance().getVoiceEvents().test();
        Activity activity = Robolectric.setupActivity(VoiceSelectActivity.class);
        // Robolectric does not call the init listener, so it is fired here with SUCCESS, and after
        // that the screen fills its list.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ListView list = (ListView) ((android.widget.FrameLayout) activity.findViewById(R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        assertEquals("en-gb-x-a", list.getItemAtPosition(0));
        // Picks position 1, the voice whose name ends in b.
        list.performItemClick(null, 1, 1);

        // Two events are expected: the first carries no voice and the second the picked one, which
        // is also the model's current voice.
        events.assertValueCount(2);
        assertNull(events.values().get(0).getVoice());
        assertEquals("en-gb-x-b", events.values().get(1).getVoice().getName());
        assertEquals("en-gb-x-b", SettingsModel.getInstance().getVoice().getName());
    }

    @Test
    public void theSettingsLayoutHasEveryRowAndTheDebugDialogShowsTheServer() {
        // The activity only serves as the context for inflating the settings layout.
        Activity activity = Robolectric.setupActivity(LicensesActivity.class);
        FragmentSettingsBinding settings = FragmentSettingsBinding.inflate(LayoutInflater.from(activity));
        // The row bindings and the ids are listed in the same order, so index i pairs each row
        // with its expected id.
        SettingsRowBinding[] rows = {settings.voiceButton, settings.automaticDownloadButton,
                settings.automaticDeleteButton, settings.showInstructionsButton, settings.rateAppButton,
                settings.policyButton, settings.cmpSettingsButton, settings.licencesButton};
        int[] ids = {R.id.voice_button, R.id.automatic_download_button, R.id.automatic_delete_button,
                R.id.show_instructions_button, R.id.rate_app_button, R.id.policy_button,
                R.id.cmp_settings_button, R.id.licences_button};
        // Each row's root has its id, holds the status text as a direct child and shows an arrow
        // drawable.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(ids[i], rows[i].getRoot().getId());
            assertSame(rows[i].getRoot(), rows[i].status.getParent());
            assertNotNull(rows[i].arrow.getDrawable());
        }
        // The voice row sits directly in holderTts, and the user name text directly in the login
        // row.
        assertSame(settings.holderTts, settings.voiceButton.getRoot().getParent());
        assertSame(settings.loginButton, settings.userNameText.getParent());

        new DebugUtil().openDebugSettings(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message has two lines: the API base URL, then the device UUID.
        assertEquals("API: " + Config.baseUrl + "\nDevice: " + SyneniaReaderApplication.getDeviceUuidString(), message);
    }
}
