/*
 * Runs StartPageActivity against the StubServerRule's server and uses the rows of the Settings
 * tab: signing in through a browser redirect, push registration, restoring purchases, support
 * codes, the version line, the rows that open other screens, and deleting downloads.
 * openSettingsTab must run first, because controller and every view helper depend on it. Dialogs
 * are found by searching the view tree of each shown dialog for a text. Browser steps are done by
 * hand: the sign-in URL is fetched with HttpURLConnection, and its redirect is handed as a VIEW
 * intent to the activity the package manager resolves.
 */
package se.synenia.media.reader.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.synenia.media.reader.StubServerRule.waitFor;
import static se.synenia.media.reader.StubServerRule.drainRequests;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.Map;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.audio.service.AudioService;
import se.synenia.media.reader.Config;
import se.synenia.media.reader.FlavorConfigHolder;
import se.synenia.media.reader.R;
import se.synenia.media.reader.StubServerRule;
import se.synenia.media.reader.activity.StartPageActivity;
import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager;
import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.screens.settings.automaticdelete.AutomaticDeleteActivity;
import se.synenia.media.reader.screens.settings.automaticdownload.AutomaticDownloadsActivity;
import se.synenia.media.reader.screens.settings.licenses.LicensesActivity;
import se.synenia.media.reader.screens.titlepage.TitlePageActivity;
import se.synenia.media.reader.screens.voiceselect.VoiceSelectActivity;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.media.reader.usermanager.UserManager;
import se.synenia.media.reader.utils.Preferences;
import unnamed.FlavorConfig;
import unnamed.ObjectMappersKt;

/** The Settings tab in the running app, chosen in the tab bar, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<StartPageActivity> controller;

    /**
     * The same start-up as the consent tests but without setting a config: load the config
     * synchronously, build StartPageActivity, wait for the tab bar, then open Settings and wait
     * for the version line as a sign that the tab is inflated.
     */
    private void openSettingsTab() throws InterruptedException {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioService.class));
        AppConfigurationManager.getInstance().requestAppConfiguration(true).blockingFirst();
        Preferences.setAppStartedBefore(true);
        controller = Robolectric.buildActivity(StartPageActivity.class).setup();
        waitFor(() -> find(R.id.tab_settings) != null);
        find(R.id.tab_settings).performClick();
        waitFor(() -> find(R.id.version_text) != null);
    }

    private View find(int id) {
        return controller.get().findViewById(id);
    }

    /**
     * Idling after the click runs whatever the click posted to the main looper, so the next check
     * sees its result.
     */
    private void click(int id) {
        find(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * Reads the status text inside a settings row, such as On or Off for the automatic rows.
     */
    private String status(int row) {
        return ((TextView) find(row).findViewById(R.id.status)).getText().toString();
    }

    /**
     * Idles first so a start posted by a click is recorded before the queue is read; returns null
     * if nothing was started.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The dialog on top that shows the text; the consent intro and the title picker may show too. */
    private static Dialog dialogShowing(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back so the topmost match wins, and skips dismissed dialogs
        // that are still in the list.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && shows(dialogs.get(i).getWindow().getDecorView(), text)) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static void confirm(String dialogText) {
        // Presses the dialog's own ok_button view rather than an AlertDialog button.
        dialogShowing(dialogText).findViewById(R.id.ok_button).performClick();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The stand-in's answer to the sign-in page that the row opens in the browser, with the query added. */
    private Uri signInPage(String query) throws Exception {
        // The row opens the sign-in URL as a started intent; the test fetches that URL plus the
        // query itself with redirects off, so the Location header holds the URI the browser would
        // be sent to.
        click(R.id.login_button);
        HttpURLConnection browser = (HttpURLConnection) new URL(started().getDataString() + query).openConnection();
        browser.setInstanceFollowRedirects(false);
        return Uri.parse(browser.getHeaderField("Location"));
    }

    /** The browser, on top of the stopped app, hands its redirect to a new activity; then the user is back. */
    private void redirect(Uri answer) throws InterruptedException {
        // Pauses and stops the app as though the browser were in front of it.
        controller.pause().stop();
        Intent view = new Intent(Intent.ACTION_VIEW, answer).addCategory(Intent.CATEGORY_BROWSABLE);
        // The redirect URI must resolve, as a browsable VIEW intent, to TitlePageActivity.
        assertEquals(TitlePageActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // That activity must already be finishing after create; drainRequests then lets pending
        // server requests finish before the app resumes.
        assertTrue(Robolectric.buildActivity(TitlePageActivity.class, view).create().get().isFinishing());
        drainRequests();
        controller.restart().resume();
    }

    @Test
    public void signingInFromTheRowThroughTheBrowserAndOut() throws Exception {
        openSettingsTab();
        assertEquals("Log in", text(R.id.login_text));
        // With login_hint=nobody the sign-in fails, so the failure text shows and the row still
        // reads Log in.
        redirect(signInPage("&login_hint=nobody"));
        waitFor(() -> shows(find(android.R.id.content).getRootView(), app.getString(R.string.login_failed_general)));
        assertEquals("Log in", text(R.id.login_text));

        redirect(signInPage(""));
        // Without the hint the sign-in succeeds, and the row shows Log out along with the user's
        // name.
        waitFor(() -> text(R.id.login_text).equals("Log out") && text(R.id.user_name_text).equals("Anna"));
        click(R.id.login_button);
        // Logging out needs the confirmation; after it the row reverts and UserManager reports
        // that no one is logged in.
        confirm("Do you want to log out?");
        drainRequests();
        waitFor(() -> text(R.id.login_text).equals("Log in"));
        assertFalse(UserManager.INSTANCE.isLoggedIn());
    }

    @Test
    public void pushRestorePurchasesSupportCodeAndVersionRowsDoTheirJobs() throws Exception {
        openSettingsTab();
        // Each switch click sends the push registration, and registration reads back the server's
        // record for this device, so registered follows the switch.
        click(R.id.notification_switch);
        drainRequests();
        assertEquals(true, registration().get("registered"));
        click(R.id.notification_switch);
        drainRequests();
        assertEquals(false, registration().get("registered"));

        click(R.id.restore_purchases_button);
        // With nothing to restore, restoring shows the no-subscriptions text.
        waitFor(() -> shows(find(android.R.id.content).getRootView(), "No subscriptions were found"));

        click(R.id.copy_error_button);
        // The confirmed request copies an eight-digit upper-case hex code to the clipboard and
        // also shows it in a dialog.
        confirm("Get support code");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        waitFor(clipboard::hasPrimaryClip);
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(code, code.matches("[0-9A-F]{8}"));
        waitFor(() -> dialogShowing(code) != null);

        FlavorConfig flavor = FlavorConfigHolder.INSTANCE.getFlavorConfig();
        // The version line is the flavour config's version name followed by its version code in
        // parentheses.
        assertEquals("Version " + flavor.getVersionName() + " (" + flavor.getVersionCode() + ")", text(R.id.version_text));

        // A support code request that fails after the device was turned is told on the new screen.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A ServerSocket on a free loopback port accepts the request but never answers. The
            // activity is recreated while the request hangs, and closing the socket then makes the
            // request fail, so the error must appear on the recreated screen.
            Config.setBaseUrl("http://127.0.0.1:" + held.getLocalPort() + "/");
            click(R.id.copy_error_button);
            confirm("Get support code");
            Socket request = held.accept();
            controller.recreate();
            request.close();
        }
        waitFor(() -> shows(find(android.R.id.content).getRootView(), app.getString(R.string.an_error_occurred)));
    }

    private Map<?, ?> registration() throws Exception {
        // Reads, as a map, the server's JSON record of this device's push registration.
        URL url = new URL(stub.baseUrl() + "api/push/" + SyneniaReaderApplication.getDeviceUuidString());
        return ObjectMappersKt.getObjectMapper().readValue(url, Map.class);
    }

    @Test
    public void rowsOpenTheirScreensAndIntentsAndTheAutomaticRowsFollowTheChoices() throws Exception {
        openSettingsTab();
        click(R.id.voice_button);
        // Each row starts its own screen or intent: the rate row a market URI with the package
        // name, the policy row the configured privacy policy URL.
        assertEquals(VoiceSelectActivity.class.getName(), started().getComponent().getClassName());
        click(R.id.licences_button);
        assertEquals(LicensesActivity.class.getName(), started().getComponent().getClassName());
        click(R.id.rate_app_button);
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
        click(R.id.policy_button);
        assertEquals(Config.privacyPolicyUrl, started().getDataString());
        click(R.id.show_instructions_button);
        assertEquals(View.VISIBLE, find(R.id.instructions_container).getVisibility());

        // Closing any open dialogs makes the consent dialog found next the one the row opens.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        click(R.id.cmp_settings_button);
        Dialog consent = dialogShowing("Privacy settings");
        // The consent dialog for the config served here lists two purposes.
        assertEquals(2, ((RecyclerView) ((ViewGroup) consent.findViewById(R.id.custom)).getChildAt(0)).getAdapter().getItemCount());

        // Both automatic rows start Off. The screens are built from the captured intents, and each
        // turns its setting on; pausing and resuming the tab makes it show the new state, so both
        // rows then read On.
        assertEquals("Off", status(R.id.automatic_download_button));
        assertEquals("Off", status(R.id.automatic_delete_button));
        click(R.id.automatic_download_button);
        AutomaticDownloadsActivity downloads = Robolectric.buildActivity(AutomaticDownloadsActivity.class, started()).setup().get();
        ViewGroup titles = downloads.findViewById(R.id.titles_container);
        waitFor(() -> titles.getChildCount() > 0);
        titles.getChildAt(0).performClick();
        click(R.id.automatic_delete_button);
        Robolectric.buildActivity(AutomaticDeleteActivity.class, started()).setup().get()
                .findViewById(R.id.automatic_delete_switch).performClick();
        controller.pause().resume();
        waitFor(() -> status(R.id.automatic_download_button).equals("On"));
        assertEquals("On", status(R.id.automatic_delete_button));
    }

    @Test
    public void deleteDownloadsEmptiesTheDownloadsAndTheSizeLabelDrops() throws Exception {
        IssueIdentifier issue = new IssueIdentifier(1, "mp-2024-05-03");
        // An issue is downloaded before the tab opens, so the size label starts above 0 B.
        assertTrue(IssueDownloadService.forIssue(issue).download().indicatesSuccess());
        openSettingsTab();
        waitFor(() -> !text(R.id.cache_size_text).equals("0 B"));

        click(R.id.delete_downloads_button);
        // After confirming, the label drops to 0 B and the issue's cache entry is no longer
        // available offline.
        confirm("All downloaded issues will be deleted from this device.");
        waitFor(() -> text(R.id.cache_size_text).equals("0 B"));
        waitFor(() -> !IssueInfoCache.get(issue).isAvailableOffline());
    }
}
