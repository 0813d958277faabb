/*
 * Drives TitlePageActivity under Robolectric against the server the StubServerRule runs, and reads
 * what it shows from the issue RecyclerView's rows and from the window's view tree. Every test
 * first calls start(), which keeps the ActivityController that the list, text and redirect helpers
 * read, so start must run before any of them. Loading that finishes later is awaited with waitFor
 * on a view condition. drainRequests and a main-looper idle come before any started intent is
 * checked. Sign-in answers are fed back to the running activity as ACTION_VIEW intents built on
 * REDIRECT.
 */
package se.synenia.media.reader.screens.titlepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.synenia.media.reader.StubServerRule.waitFor;
import static se.synenia.media.reader.StubServerRule.drainRequests;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.reader.R;
import se.synenia.media.reader.StubServerRule;
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager;
import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.net.authorization.AuthorityFactory;
import se.synenia.media.reader.usermanager.UserManager;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.stubs.StubServer;

/** The title page against the stand-in server: its issues, opening, buying and the sign-in redirects. */
@RunWith(RobolectricTestRunner.class)
public class TitlePageActivityTest {
    /**
     * Prefix of the app redirect URI: redirect() appends a path and query to it, and the sign-in
     * test expects the server's Location answer to start with it plus login-with-code?code=.
     */
    private static final String REDIRECT = "com.reader.nvp://auth/oauth2-authorization-code/";

    /**
     * JUnit applies the rule around each test; the connection-error test stops it midway and later
     * starts a second server on the same port, read from stub.baseUrl().
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() and read by every view helper; a second start() replaces it, so from then on
     * the helpers look at the new activity.
     */
    private ActivityController<TitlePageActivity> controller;

    /**
     * Blocks before each test until the first value of the configuration stream arrives, so the
     * activity starts with the app configuration already requested.
     */
    @Before
    public void fetchTheAppConfig() {
        AppConfigurationManager.getInstance().requestAppConfiguration(true).blockingFirst();
    }

    /**
     * Puts the title id in ARG_TITLE_PAGE and runs setup(), which in Robolectric creates, starts
     * and resumes the activity and makes it visible.
     */
    private TitlePageActivity start(int titleId) {
        Intent intent = new Intent(app, TitlePageActivity.class).putExtra(TitlePageActivity.ARG_TITLE_PAGE, titleId);
        controller = Robolectric.buildActivity(TitlePageActivity.class, intent).setup();
        return controller.get();
    }

    private RecyclerView issueList() {
        return controller.get().findViewById(R.id.title_page_issues);
    }

    /**
     * One string per row currently attached to the list: the issue name, plus " (locked)" when the
     * row's lock view is VISIBLE. It reads getChildCount and getChildAt, so rows that are not laid
     * out are not included.
     */
    private List<String> shownIssues() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < issueList().getChildCount(); i++) {
            View row = issueList().getChildAt(i);
            boolean locked = row.findViewById(R.id.issue_locked).getVisibility() == View.VISIBLE;
            names.add(((TextView) row.findViewById(R.id.issue_name)).getText() + (locked ? " (locked)" : ""));
        }
        return names;
    }

    /**
     * Waits until three rows are attached, the number of issues these tests expect for title 1; a
     * title with another count would never end the wait.
     */
    private List<String> listedOnceLoaded() throws InterruptedException {
        waitFor(() -> issueList().getChildCount() == 3);
        return shownIssues();
    }

    /**
     * The idle lets a startActivity posted to the main looper run first. getNextStartedActivity
     * removes the intent it returns, so a second call gives the next one, or null when none was
     * started.
     */
    private Intent nextStartedActivity() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Hands the URI to the running activity through onNewIntent, as a browser returning to the app
     * would.
     */
    private void redirect(String pathAndQuery) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + pathAndQuery)));
    }

    private boolean shows(String text) {
        return shows(controller.get().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; a substring does
     * not match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theTitlesIssuesAreListedNewestFirstWithThePaidOneLocked() throws Exception {
        start(1);
        assertEquals(Arrays.asList("The Morning Post 3 May 2024", "The Morning Post 2 May 2024 (locked)",
                "The Morning Post 1 May 2024"), listedOnceLoaded());

        // The paid row, second in the list, is expected to hold two buttons labelled Buy or
        // Subscribe followed by the product id.
        ViewGroup buy = issueList().getChildAt(1).findViewById(R.id.issue_buy_buttons);
        assertEquals("Buy single_issue", ((Button) buy.getChildAt(0)).getText().toString());
        assertEquals("Subscribe monthly_subscription", ((Button) buy.getChildAt(1)).getText().toString());
    }

    @Test
    public void tappingAnIssueDownloadsItAndStartsTheReader() throws Exception {
        start(1);
        listedOnceLoaded();
        // The first row is the newest issue. The wait ends only once the cache reports it
        // available offline, and only then is the reader intent read.
        issueList().getChildAt(0).performClick();
        waitFor(() -> IssueInfoCache.get(new IssueIdentifier(1, "mp-2024-05-03")).isAvailableOffline());
        drainRequests();

        // The reader is expected to get title_id 1 and the tapped issue's id as extras.
        Intent reader = nextStartedActivity();
        assertEquals("se.synenia.media.reader.activity.ArticleReaderActivity", reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("title_id", -1));
        assertEquals("mp-2024-05-03", reader.getStringExtra("issue_id"));
    }

    @Test
    public void aBuyAttemptEndsUnpaidWithTheIssueStillLocked() throws Exception {
        TitlePageActivity activity = start(1);
        listedOnceLoaded();
        IssueIdentifier paid = new IssueIdentifier(1, "mp-2024-05-02");
        ViewGroup buy = issueList().getChildAt(1).findViewById(R.id.issue_buy_buttons);
        // Both buy buttons and then the row are pressed. Nothing may open, and the paid issue must
        // stay unpurchased.
        buy.getChildAt(0).performClick();
        buy.getChildAt(1).performClick();
        issueList().getChildAt(1).performClick();
        drainRequests();

        // The activity is expected to remember the paid issue both as the one to open and as the
        // current purchase.
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, activity.getBillingManager().billingClientResponseCode);
        assertEquals(paid, activity.getIssueIdentifierToOpen());
        assertEquals(paid, Preferences.getCurrentPurchase().getIssueIdentifier());
        assertNull(nextStartedActivity());
        assertFalse(IssueInfoCache.get(paid).isPurchased());
        List<List<Purchase>> restored = new ArrayList<>();
        // The assertion right after the call only passes if the callback runs once, synchronously,
        // with an empty list; a later callback would leave the list empty.
        activity.getBillingManager().queryPurchases((result, purchases) -> restored.add(purchases));
        assertEquals(Collections.singletonList(Collections.emptyList()), restored);
        // A fresh activity loads the rows again, so the lock is checked on newly fetched data
        // rather than on the old views.
        start(1);
        assertEquals("The Morning Post 2 May 2024 (locked)", listedOnceLoaded().get(1));
    }

    @Test
    public void theSignInRedirectSignsInAndUnlocksThenTheLogoutRedirectSignsOut() throws Exception {
        start(1);
        listedOnceLoaded();
        // login() is expected to start an activity whose data is the authorize URL; the test then
        // requests that URL itself, in place of a browser.
        AuthorityFactory.getAuthority().login();
        HttpURLConnection browser = (HttpURLConnection) new URL(nextStartedActivity().getDataString()).openConnection();
        // Redirects are not followed, so the 302's Location header, the app redirect carrying code
        // and state, can be read.
        browser.setInstanceFollowRedirects(false);
        Uri answer = Uri.parse(browser.getHeaderField("Location"));
        assertTrue(answer.toString(), answer.toString().startsWith(REDIRECT + "login-with-code?code="));
        // Resolving a browsable VIEW of that URI to TitlePageActivity checks that the manifest
        // routes the browser's answer back to this screen.
        Intent view = new Intent(Intent.ACTION_VIEW, answer).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(TitlePageActivity.class.getName(), handler.activityInfo.name);

        // Replays the server's own code and state. The server removes a code from its map on first
        // use, so the code is good for one exchange.
        redirect("login-with-code?code=" + answer.getQueryParameter("code") + "&state=" + answer.getQueryParameter("state"));
        drainRequests();
        assertTrue(UserManager.INSTANCE.isLoggedIn());
        // Once signed in, the paid row is expected to show its name without the lock suffix.
        waitFor(() -> shownIssues().get(1).equals("The Morning Post 2 May 2024"));

        redirect("logout?state=x");
        // Checked right after newIntent with no wait, so sign-out is expected to happen within
        // that call.
        assertFalse(UserManager.INSTANCE.isLoggedIn());
        waitFor(() -> shownIssues().get(1).endsWith("(locked)"));
    }

    @Test
    public void theErrorRedirectsShowTheirMessages() throws Exception {
        start(1);
        // A login redirect without a code is expected to show the general login failure text and
        // leave the user signed out.
        redirect("login-with-code?state=x");
        waitFor(() -> shows(app.getString(R.string.login_failed_general)));
        assertFalse(UserManager.INSTANCE.isLoggedIn());

        // The logout-error path is expected to show the general logout failure text.
        redirect("logout-error");
        waitFor(() -> shows(app.getString(R.string.logout_failed_general)));
    }

    @Test
    public void withTheServerDownTheConnectionErrorShowsInTheTabBarTintAndRetryLoadsOnceItIsBack() throws Exception {
        // With the server stopped before start, the first load fails and the connection error view
        // is expected to appear.
        stub.stop();
        start(1);
        View error = controller.get().findViewById(R.id.title_page_connection_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        Button retry = error.findViewById(R.id.connection_error_retry);
        // The retry button must be tinted with the top bar color; the my-content action and the
        // issue list are expected to be GONE.
        assertEquals(Preferences.getTopbarColor(), retry.getBackgroundTintList().getDefaultColor());
        assertEquals(View.GONE, error.findViewById(R.id.connection_error_my_content).getVisibility());
        assertEquals(View.GONE, issueList().getVisibility());

        // Reuses the port the rule's server had, so the address the app already uses reaches the
        // new server.
        StubServer back = StubServer.start(Uri.parse(stub.baseUrl()).getPort());
        try {
            retry.performClick();
            assertEquals("The Morning Post 3 May 2024", listedOnceLoaded().get(0));
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            back.stop();
        }
    }
}
