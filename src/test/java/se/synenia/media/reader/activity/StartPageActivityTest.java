/*
 * Drives StartPageActivity, the launcher with a bottom tab bar over a ViewPager2 of tab pages,
 * against the stub server that StubServerRule runs. Tests start it through launch, which first
 * fetches a fresh app config, then pump the app with settle and waitUntil: settle drains the stub
 * server's pending requests and runs the main looper, and waitUntil repeats that with short sleeps
 * until background work has produced the expected views. Views are found by their shown text
 * through texts, findText and entry, and the tests check started activities, dialogs, preferences
 * and the issue cache after taps.
 */
package se.synenia.media.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.audio.service.AudioService;
import se.synenia.media.reader.Config;
import se.synenia.media.reader.R;
import se.synenia.media.reader.StubServerRule;
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager;
import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.stubs.StubServer;

/** The launcher with its tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {
    /**
     * Each test runs against the stub server this rule manages; tests change what it serves with
     * setAppConfig or stop it with stop.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private StartPageActivity launch() throws InterruptedException {
        // The app config the stand-in serves now, not one kept from an earlier test.
        AppConfigurationManager.getInstance().requestAppConfiguration(true).blockingFirst();
        // Article audio is not part of these tests: the media browser finds no service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class));
        // setup() creates, starts, resumes and shows the activity; settle then lets its first
        // server calls be answered and their results run.
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Three rounds of draining requests and running the looper, so a response whose handling makes
     * a new request gets that one answered too, up to three steps deep.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            StubServerRule.drainRequests();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main thread's work until the condition holds, while the app's background work goes on. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds with a 50 ms sleep each, about five seconds of sleeping plus settle
        // time; the sleep lets work off the main thread go on, and the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Collects, depth first and one per line, the text of each TextView that isShown, so text in
     * hidden views does not count.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Returns the first shown TextView, depth first, whose text equals the string exactly, or null
     * when none does.
     */
    private static View findText(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The start page entry that shows the issue's name. */
    private static View entry(StartPageActivity activity, String issueName) {
        // The entry is the matched TextView's grandparent; a null from findText throws here, so
        // each caller first waits until the name is shown.
        return (View) findText(startTab(activity), issueName).getParent().getParent();
    }

    /** The tab's page that the pager shows. */
    private static Fragment currentPage(StartPageActivity activity) {
        // FragmentStateAdapter, which backs ViewPager2, tags each fragment it adds as f followed
        // by the item id, so the current page is found by that tag: item id 0 gives f0.
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        return activity.getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(pager.getCurrentItem()));
    }

    private static ViewGroup startTab(StartPageActivity activity) {
        return activity.findViewById(R.id.content_layout);
    }

    @Test
    public void firstStartShowsInstructionsThenTheLatestIssuesAndATapOpensTheReader() throws Exception {
        StartPageActivity activity = launch();
        // Closing the first-start instructions must mark the app as started before; the latest
        // issues then appear on the Start tab.
        activity.findViewById(R.id.instructions_done).performClick();
        assertTrue(Preferences.hasAppStartedBefore());
        waitUntil(() -> texts(startTab(activity)).contains("The Morning Post 3 May 2024"));
        assertTrue(texts(startTab(activity)).contains("Weekend Magazine 4 May 2024"));

        // Tapping the entry starts ArticleReaderActivity with that issue's id in the issue_id
        // extra.
        entry(activity, "The Morning Post 3 May 2024").performClick();
        settle();
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("mp-2024-05-03", reader.getStringExtra("issue_id"));

        ((BottomNavigationView) activity.findViewById(R.id.tab_bar)).setSelectedItemId(R.id.tab_my_content);
        StubServerRule.waitFor(() -> activity.findViewById(R.id.my_content_list) != null
                && texts(activity.findViewById(R.id.my_content_list)).contains("The Morning Post 3 May 2024"));
    }

    /** The issue names of the Start tab's entries. */
    private static List<String> issues(StartPageActivity activity) {
        List<String> names = new ArrayList<>();
        // startTab is looked up on each pass and a missing content layout gives an empty list, so
        // waitUntil keeps comparing instead of throwing; each child must hold an entry_issue
        // TextView.
        for (int i = 0; startTab(activity) != null && i < startTab(activity).getChildCount(); i++) {
            names.add(((TextView) startTab(activity).getChildAt(i).findViewById(R.id.entry_issue)).getText().toString());
        }
        return names;
    }

    private static List<Dialog> dialogsShowing() {
        // ShadowDialog lists every dialog shown during the test; dismissed ones are removed so the
        // count is of those open now.
        List<Dialog> showing = new ArrayList<>(ShadowDialog.getShownDialogs());
        showing.removeIf(dialog -> !dialog.isShowing());
        return showing;
    }

    private static void pick(String title) throws InterruptedException {
        // Answers the latest dialog, the title picker: waits until its list holds more than one
        // title, clicks each row equal to the title, passing the row as both position and id, then
        // settles.
        ListView titles = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StubServerRule.waitFor(() -> titles.getCount() > 1);
        for (int i = 0; i < titles.getCount(); i++) {
            if (titles.getAdapter().getItem(i).equals(title)) {
                titles.performItemClick(null, i, i);
            }
        }
        settle();
    }

    @Test
    public void oneTapOnPickYourTitleOpensOnePickerAndTheStartTabShowsThePickedAndFavouriteTitles() throws Exception {
        stub.setAppConfig("{\"cmp\": {\"type\": \"none\", \"version_hash\": \"\", \"features_by_purpose\": {}}}");
        Preferences.setAppStartedBefore(true);
        StartPageActivity activity = launch();
        List<String> latest = List.of("The Morning Post 3 May 2024", "Evening Herald 3 May 2024", "Weekend Magazine 4 May 2024");
        waitUntil(() -> issues(activity).equals(latest));

        // With no pick made, the Start tab lists three latest issues and the picker is already the
        // latest dialog, so pick answers it; after Evening Herald only that title's issue is
        // listed.
        pick("Evening Herald");
        waitUntil(() -> issues(activity).equals(List.of("Evening Herald 3 May 2024")));
        // One tap on the picker button must open exactly one dialog, and picking a title closes
        // it, leaving none open.
        activity.findViewById(R.id.user_title_picker_button).performClick();
        settle();
        assertEquals(1, dialogsShowing().size());
        pick("The Morning Post");
        assertEquals(0, dialogsShowing().size());
        waitUntil(() -> issues(activity).equals(List.of("The Morning Post 3 May 2024")));

        BottomNavigationView bar = activity.findViewById(R.id.tab_bar);
        bar.setSelectedItemId(R.id.tab_titles_overview);
        StubServerRule.waitFor(() -> activity.findViewById(R.id.titles_list) != null
                && ((RecyclerView) activity.findViewById(R.id.titles_list)).getChildCount() == 3);
        RecyclerView titles = activity.findViewById(R.id.titles_list);
        // Rows 0 and 2 are marked favourite, each click awaited until its button reads Remove from
        // favourites; the Start tab must then list latest.get(0) and latest.get(2), the Morning
        // Post and Weekend Magazine issues.
        for (int position : new int[]{0, 2}) {
            View favourite = titles.getChildAt(position).findViewById(R.id.publication_favorite);
            favourite.performClick();
            StubServerRule.waitFor(() -> favourite.getContentDescription().toString().equals("Remove from favourites"));
        }
        bar.setSelectedItemId(R.id.tab_start_page);
        waitUntil(() -> issues(activity).equals(List.of(latest.get(0), latest.get(2))));
    }

    @Test
    public void openingAnIssueTheUserHasNoAccessToSaysSo() throws Exception {
        Preferences.setAppStartedBefore(true);
        StartPageActivity activity = launch();
        BottomNavigationView bar = activity.findViewById(R.id.tab_bar);
        // The bar is expected to reach five items once the config has loaded; the archive tab is
        // then searched for tram.
        waitUntil(() -> bar.getMenu().size() == 5);
        bar.setSelectedItemId(R.id.tab_archive);
        settle();
        ((EditText) activity.findViewById(R.id.archive_search_field)).setText("tram");
        activity.findViewById(R.id.archive_search_button).performClick();
        RecyclerView hits = activity.findViewById(R.id.archive_results);
        StubServerRule.waitFor(() -> hits.getChildCount() > 0);
        // Tapping the first hit must show the no-access message in the activity window and start
        // no activity.
        hits.getChildAt(0).performClick();
        StubServerRule.waitFor(() -> findText(activity.getWindow().getDecorView(),
                "You have no access to this content. Sign in or buy the issue to read it.") != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownRetryIsOfferedAndGoToMyContentSwitchesTabs() throws Exception {
        Preferences.setAppStartedBefore(true);
        StartPageActivity activity = launch();
        waitUntil(() -> texts(startTab(activity)).contains("Evening Herald 3 May 2024"));
        // With the stub server stopped, a forced config fetch fails and the no-internet holder
        // appears.
        stub.stop();
        activity.fetchAppConfig(true);
        waitUntil(() -> activity.findViewById(R.id.no_internet_holder).isShown());

        // Its My content button must move the pager to index 2 and check that tab in the bar.
        activity.findViewById(R.id.connection_error_my_content).performClick();
        settle();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((BottomNavigationView) activity.findViewById(R.id.tab_bar)).getMenu().findItem(R.id.tab_my_content).isChecked());

        // A new stub server is started and the app pointed at its base URL; the finally block
        // stops it even when an assertion fails.
        StubServer back = StubServer.start(0);
        Config.setBaseUrl(back.baseUrl());
        try {
            // Back on the Start tab without smooth scrolling, retry must reload the issues and
            // hide the holder.
            pager.setCurrentItem(0, false);
            settle();
            activity.findViewById(R.id.connection_error_retry).performClick();
            waitUntil(() -> texts(startTab(activity)).contains("Evening Herald 3 May 2024"));
            assertFalse(activity.findViewById(R.id.no_internet_holder).isShown());
        } finally {
            back.stop();
        }
    }

    @Test
    public void removingADownloadedIssueAsksFirst() throws Exception {
        Preferences.setAppStartedBefore(true);
        IssueIdentifier issue = new IssueIdentifier(1, "mp-2024-05-03");
        // The issue is downloaded before launch, so the cache reports it available offline when
        // the entry's remove control is tapped.
        assertTrue(IssueDownloadService.forIssue(issue).download().indicatesSuccess());
        StartPageActivity activity = launch();
        waitUntil(() -> findText(startTab(activity), "The Morning Post 3 May 2024") != null);
        entry(activity, "The Morning Post 3 May 2024").findViewById(R.id.entry_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping remove only shows a dialog; the issue stays offline until the dialog's positive
        // button is pressed.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(IssueInfoCache.get(issue).isAvailableOffline());
        ((AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(IssueInfoCache.get(issue).isAvailableOffline());
    }

    @Test
    public void everyTabOfTheBarOpensItsScreen() throws Exception {
        Preferences.setAppStartedBefore(true);
        StartPageActivity activity = launch();
        BottomNavigationView bar = activity.findViewById(R.id.tab_bar);
        Menu menu = bar.getMenu();
        waitUntil(() -> menu.size() == 5);
        // Each of the five items is selected in turn and the pager's current fragment must have a
        // view; the item title is the failure message.
        for (int i = 0; i < menu.size(); i++) {
            bar.setSelectedItemId(menu.getItem(i).getItemId());
            settle();
            assertNotNull(menu.getItem(i).getTitle().toString(), currentPage(activity).getView());
        }
    }

    @Test
    public void aWebTabWhoseAddressDoesNotParseOpensEmpty() throws Exception {
        // The custom tab's default_url, tips page, is the address the test name calls one that
        // does not parse.
        stub.setAppConfig("{\"cmp\": {\"type\": \"none\", \"version_hash\": \"\", \"features_by_purpose\": {}},"
                + " \"custom_tab\": {\"name_key\": \"tips_tab_name\", \"default_name\": \"Tips\","
                + " \"url_key\": \"tips_tab_url\", \"default_url\": \"tips page\", \"extra_http_headers\": []}}");
        Preferences.setAppStartedBefore(true);
        StartPageActivity activity = launch();
        BottomNavigationView bar = activity.findViewById(R.id.tab_bar);
        waitUntil(() -> bar.getMenu().findItem(R.id.tab_custom) != null);
        bar.setSelectedItemId(R.id.tab_custom);
        settle();
        // The custom tab's page is a WebView, and the test expects its last loaded URL to be empty
        // rather than the bad address.
        assertEquals("", shadowOf((WebView) currentPage(activity).getView()).getLastLoadedUrl());
    }
}
