/*
 * Runs the whole app under Robolectric to check that screen and action events reach
 * DefaultReporter.sentEvents only while the app config's consent platform has the statistics
 * purpose approved. Each test gives the StubServerRule a config, loads it with
 * requestAppConfiguration(true), and only then builds StartPageActivity, so the activity starts
 * with that config. Consent is either chosen in the dialog that the Settings tab's consent row
 * opens, or written into the consent preferences before start. The tests then click through tabs
 * and compare what DefaultReporter recorded.
 */
package se.synenia.media.reader.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static se.synenia.media.reader.StubServerRule.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import se.synenia.domain.consentmanagement.PrenlyCmp;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.audio.service.AudioService;
import se.synenia.media.reader.R;
import se.synenia.media.reader.StubServerRule;
import se.synenia.media.reader.activity.ArticleReaderActivity;
import se.synenia.media.reader.activity.StartPageActivity;
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager;
import se.synenia.media.reader.screens.titlepage.TitlePageActivity;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.media.reader.utils.Preferences;
import unnamed.DefaultReporter;

/**
 * Screen events reach the flavour's reporter (DefaultReporter, a Matomo reporter) only with the
 * consent the app config's consent platform asks for. The stand-in serves app configs without a
 * custom tab, so the Titles tab is there.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentAnalyticsTest {
    /**
     * Serves the HTTP answers the app asks for; start hands it each test's config JSON with
     * setAppConfig before the app requests its configuration.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Its shadow records the activities the app starts and the services declared unbindable.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start, which every test calls directly or through startWithStoredConsent; find and
     * the helpers below read through it.
     */
    private ActivityController<StartPageActivity> controller;

    /**
     * Loads the config before any activity exists, so StartPageActivity is set up with it;
     * blockingFirst waits for the forced request's first emission, and the method returns once the
     * settings tab can be found, which shows the tab bar is inflated.
     */
    private void start(String appConfig) throws InterruptedException {
        stub.setAppConfig(appConfig);
        // Under Robolectric this makes bindService for AudioService return false instead of
        // connecting.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioService.class));
        AppConfigurationManager.getInstance().requestAppConfiguration(true).blockingFirst();
        Preferences.setAppStartedBefore(true);
        controller = Robolectric.buildActivity(StartPageActivity.class).setup();
        waitFor(() -> find(R.id.tab_settings) != null);
    }

    /**
     * Writes an approval of the statistics purpose under the given version hash before start, and
     * start then serves a config with the same hash. apply updates the in-memory preferences at
     * once, so the app sees the values even before they reach disk.
     */
    private void startWithStoredConsent(String versionHash) throws InterruptedException {
        app.getSharedPreferences("prenly_cmp", 0).edit()
                .putString("saved_version", versionHash).putBoolean("approved_statistics", true).apply();
        start(prenlyCmp(versionHash));
    }

    /**
     * Searches the activity the controller currently holds, so after recreate it looks in the new
     * instance; it returns null until the view is inflated, which the waitFor conditions rely on.
     */
    private View find(int id) {
        return controller.get().findViewById(id);
    }

    /**
     * Waits for the consent row to exist, since setConsent and the no-platform test read its
     * visibility right after.
     */
    private void openSettingsTab() throws InterruptedException {
        find(R.id.tab_settings).performClick();
        waitFor(() -> find(R.id.cmp_settings_button) != null);
    }

    /** Opens the Titles tab, then the first title's page, and returns what the reporter sent. */
    private List<String> openTheTitlesTabAndATitle() throws InterruptedException {
        // Clearing first makes the returned list hold only the events from this one pass.
        DefaultReporter.sentEvents.clear();
        find(R.id.tab_titles_overview).performClick();
        // Waits until the list is inflated and has at least one bound row, because rows may be
        // bound after the click returns.
        waitFor(() -> find(R.id.titles_list) != null && ((RecyclerView) find(R.id.titles_list)).getChildCount() > 0);
        ((RecyclerView) find(R.id.titles_list)).getChildAt(0).performClick();
        // peek leaves the started intent queued, so getNextStartedActivity on the next line can
        // take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Robolectric does not launch started intents by itself, so the title page is built here
        // from the captured intent; the expected title_open event comes from this setup.
        Robolectric.buildActivity(TitlePageActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Copies the list so the next clear of sentEvents cannot change what a test already holds.
        return new ArrayList<>(DefaultReporter.sentEvents);
    }

    /** Sets the one purpose in the consent settings dialog that the Settings tab's consent row opens. */
    private void setConsent(boolean approved) throws InterruptedException {
        openSettingsTab();
        // With a consent platform in the config the row is visible, unlike the type none case
        // below.
        assertEquals(View.VISIBLE, find(R.id.cmp_settings_button).getVisibility());
        // Dismissing the intro and any other open dialog makes getLatestDialog below return the
        // one the row opens.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);
        find(R.id.cmp_settings_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Privacy settings", title(dialog));
        // The purposes list is the first child of the dialog's custom frame; the config maps one
        // feature to one purpose, so exactly one row is awaited.
        RecyclerView purposes = (RecyclerView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        waitFor(() -> purposes.getChildCount() == 1);
        SwitchCompat purpose = purposes.getChildAt(0).findViewById(R.id.cmp_setting_switch);
        assertEquals("Statistics", purpose.getText().toString());
        // The switch must start opposite to the wanted state, so each call flips it exactly once;
        // calling with the state already set fails here.
        assertEquals(!approved, purpose.isChecked());
        purpose.performClick();
        ListAdapter<?, ?> list = (ListAdapter<?, ?>) purposes.getAdapter();
        // The click updates the adapter list asynchronously, and waiting until its first item's
        // approved flag matches makes the positive button save the new choice.
        waitFor(() -> ((PrenlyCmp.Config.PrenlyPurposes) list.getCurrentList().get(0)).getApproved() == approved);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what saving the choice posted to the main looper before the next navigation.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Meant for AlertDialog instances, whose layout holds the R.id.alertTitle view.
     */
    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /**
     * Dismissed dialogs stay in getShownDialogs, hence the isShowing check alongside the title.
     */
    private static boolean consentIntroShows() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && title(d).equals("Privacy settings"));
    }

    /** Each test has its own version hash, so each gets a module of its own. */
    private static String prenlyCmp(String versionHash) {
        // Ties one feature to the statistics purpose; for the hash "stored-test" the version_hash
        // field reads "stored-test".
        return "{\"cmp\": {\"type\": \"prenly-cmp\", \"version_hash\": \"" + versionHash + "\","
                + " \"features_by_purpose\": {\"matomo_analytics\": [\"statistics\"]}}}";
    }

    @Test
    public void titleScreenEventsAreSentOnlyWhileTheirPurposeIsApproved() throws Exception {
        start(prenlyCmp("consent-test"));
        // Nothing was chosen yet, so the consent intro shows.
        waitFor(ConsentAnalyticsTest::consentIntroShows);
        // Nothing is approved yet, so opening the tab and a title sends no events.
        assertEquals(Collections.emptyList(), openTheTitlesTabAndATitle());

        setConsent(true);
        // After approval the overview event comes first, then the title page event.
        assertEquals(Arrays.asList("titles_overview_open {logged_in=false}", "title_open 1 morning-post {logged_in=false}"),
                openTheTitlesTabAndATitle());

        setConsent(false);
        // Withdrawing consent in the same run stops reporting again.
        assertEquals(Collections.emptyList(), openTheTitlesTabAndATitle());
    }

    @Test
    public void consentsStoredInAnEarlierRunApplyAtStartWithoutTheIntro() throws Exception {
        startWithStoredConsent("stored-test");
        // The stored approval whose hash matches the config is applied at start: both screen
        // events arrive and no intro dialog is open.
        assertEquals(2, openTheTitlesTabAndATitle().size());
        assertFalse(consentIntroShows());
    }

    @Test
    public void withoutAConsentPlatformSettingsHasNoConsentRow() throws Exception {
        // A config of type none with no purposes leaves the consent row hidden in Settings.
        start("{\"cmp\": {\"type\": \"none\", \"version_hash\": \"\", \"features_by_purpose\": {}}}");
        openSettingsTab();
        assertEquals(View.GONE, find(R.id.cmp_settings_button).getVisibility());
    }
    @Test
    public void favouritesArticlesAndFollowedLinksAreReported() throws Exception {
        startWithStoredConsent("events-test");
        find(R.id.tab_titles_overview).performClick();
        waitFor(() -> find(R.id.titles_list) != null && ((RecyclerView) find(R.id.titles_list)).getChildCount() > 0);
        RecyclerView titles = (RecyclerView) find(R.id.titles_list);
        // Cleared after the list has bound, so the events from opening the tab are dropped and
        // only those from here on are compared.
        DefaultReporter.sentEvents.clear();
        // The first tap on the favourite button adds the title and the second removes it; each is
        // awaited as one more sent event.
        titles.getChildAt(0).findViewById(R.id.publication_favorite).performClick();
        waitFor(() -> DefaultReporter.sentEvents.size() == 1);
        titles.getChildAt(0).findViewById(R.id.publication_favorite).performClick();
        waitFor(() -> DefaultReporter.sentEvents.size() == 2);

        // The issue is downloaded before the reader is opened with its title id and issue id.
        IssueDownloadService.forIssue(new IssueIdentifier(1, "mp-2024-05-01")).download();
        ArticleReaderActivity reader = Robolectric.buildActivity(ArticleReaderActivity.class, new Intent(app, ArticleReaderActivity.class)
                .putExtra("title_id", 1).putExtra("issue_id", "mp-2024-05-01")).setup().get();
        ViewPager pages = reader.findViewById(R.id.view_pager);
        // Moving to the second page makes the reader send a second article_open after the first
        // page's.
        pages.setCurrentItem(1);
        reader.findViewById(R.id.article_list_open_button).performClick();
        // Picking an entry in the article list moves the pager to that article; idling lets the
        // move finish before its text is searched.
        withText(reader.findViewById(R.id.article_list), "Letters to the editor").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first URLSpan in the letters text is clicked directly, and the expected list shows
        // this is reported as external_url_open with the link and the issue id.
        TextView letters = withText(pages, "Readers write");
        ((Spanned) letters.getText()).getSpans(0, letters.length(), URLSpan.class)[0].onClick(letters);
        shadowOf(Looper.getMainLooper()).idle();
        // The logged_in suffix is stripped so only event names and their arguments are compared.
        assertEquals(Arrays.asList("title_favorite 1 morning-post added", "title_favorite 1 morning-post removed",
                "article_open 1 mp-2024-05-01 1 Harbour plans approved", "article_open 1 mp-2024-05-01 2 A day with the ferry",
                "article_open 1 mp-2024-05-01 6 Letters to the editor", "external_url_open https://example.com/letters mp-2024-05-01"),
                DefaultReporter.sentEvents.stream().map(e -> e.replace(" {logged_in=false}", "")).collect(Collectors.toList()));
    }

    @Test
    public void whenTheConsentPlatformGoesAwayTheReportersLoseTheirConsent() throws Exception {
        startWithStoredConsent("removed-test");
        assertEquals(2, openTheTitlesTabAndATitle().size());
        // Switches the server to a config without a consent platform and reloads it; recreate then
        // rebuilds the activity with it, and the earlier stored approval must no longer let events
        // through.
        stub.setAppConfig("{\"cmp\": {\"type\": \"none\", \"version_hash\": \"\", \"features_by_purpose\": {}}}");
        AppConfigurationManager.getInstance().requestAppConfiguration(true).blockingFirst();
        controller.recreate();
        waitFor(() -> find(R.id.tab_titles_overview) != null);
        assertEquals(Collections.emptyList(), openTheTitlesTabAndATitle());
    }

    /**
     * Depth-first search that checks each view before its children and returns the first TextView
     * whose text starts with the prefix, or null if none does; the loop condition also serves as
     * the ViewGroup check, so leaf views skip the loop.
     */
    private static TextView withText(View view, String start) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), start);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
