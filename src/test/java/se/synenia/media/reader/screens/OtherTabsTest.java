/*
 * Shows the Archive, My content and web tab fragments one at a time in a bare FragmentActivity,
 * and checks what each shows and which reader intent a tap starts, with StubServerRule serving the
 * data. Server answers are awaited by polling while idling the main looper. Started activities are
 * read from the application's shadow instead of being launched.
 */
package se.synenia.media.reader.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.synenia.media.reader.StubServerRule.drainRequests;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.reader.R;
import se.synenia.media.reader.StubServerRule;
import se.synenia.media.reader.database.TitleCache;
import se.synenia.media.reader.fragment.WebFragment;
import se.synenia.media.reader.issuemanager.PrenlyIssueManager;
import se.synenia.media.reader.screens.archive.ArchiveFragment;
import se.synenia.media.reader.screens.mycontent.MyContentFragment;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;

/**
 * The Archive, My content and web tabs, each in an activity of its own, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherTabsTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Collects each value the archive's content-scrolled listener reports; one scroll should add
     * exactly one entry.
     */
    private final List<Integer> scrolls = new ArrayList<>();

    /**
     * commitNow attaches the fragment synchronously, so requireView returns its view right away.
     */
    private static View show(Fragment tab) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab.requireView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the tab's request to the server, then for its answer on the main thread. */
    private static void awaitServer(RecyclerView list) throws InterruptedException {
        // Polls at most 200 times at 50 ms each, about 10 seconds, idling the main looper each
        // round so posted results reach the adapter. It stops at the first non-empty count and
        // does not fail on timeout, leaving that to the assertions.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static String row(RecyclerView list, int position, int line) {
        // A RecyclerView in a test activity has no child rows until it is measured and laid out,
        // so this forces a layout before getChildAt is used.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(position).findViewById(line)).getText().toString();
    }

    private Intent openedReader() throws InterruptedException {
        // Lets pending server requests finish and the main looper run before the started intent is
        // taken; returns null if nothing was started.
        drainRequests();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theArchiveFindsAnArticleByAWordAndATapOpensItsIssue() throws Exception {
        ArchiveFragment archive = ArchiveFragment.newInstance();
        archive.setOnContentScrolledListener(scrolls::add);
        View tab = show(archive);
        ((EditText) tab.findViewById(R.id.archive_search_field)).setText("library");
        // The search word is entered first, so the button's request uses it.
        tab.findViewById(R.id.archive_search_button).performClick();
        RecyclerView hits = tab.findViewById(R.id.archive_results);
        awaitServer(hits);

        assertTrue(hits.getAdapter().getItemCount() > 1);
        assertEquals("Library plans approved", row(hits, 0, android.R.id.text1));
        assertEquals(View.GONE, tab.findViewById(R.id.archive_message).getVisibility());
        // A single scrollBy must produce exactly one listener call.
        hits.scrollBy(0, 10);
        assertEquals(1, scrolls.size());

        hits.getChildAt(0).performClick();
        assertEquals("mp-2024-05-03", openedReader().getStringExtra("issue_id"));

        ((EditText) tab.findViewById(R.id.archive_search_field)).setText("Zeppelin");
        tab.findViewById(R.id.archive_search_button).performClick();
        // The same polling, but waiting until the earlier hits are cleared by the empty answer.
        for (int i = 0; i < 200 && hits.getAdapter().getItemCount() > 0; i++) {
            Thread.sleep(50);
            idle();
        }
        // With no hits, the message names the searched word in curly quotes.
        assertEquals("No articles found for “Zeppelin”.",
                ((TextView) tab.findViewById(R.id.archive_message)).getText().toString());
    }

    @Test
    public void myContentListsADownloadedIssueAndATapOpensIt() throws Exception {
        TitleCache.refresh();
        View empty = show(new MyContentFragment());
        // Before any download the empty view is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.my_content_empty).getVisibility());

        // Fetches the issues of the title that the download below belongs to, and waits for the
        // first answer before downloading.
        PrenlyIssueManager.getInstance().requestLatestIssuesStream(2, 1).blockingFirst();
        IssueDownloadService.forIssue(new IssueIdentifier(2, "eh-2024-05-03")).download();
        // A new fragment is shown, because the first one was built when nothing was downloaded.
        RecyclerView issues = show(new MyContentFragment()).findViewById(R.id.my_content_list);
        assertEquals(1, issues.getAdapter().getItemCount());
        assertEquals("Evening Herald", row(issues, 0, android.R.id.text1));
        assertEquals("Evening Herald 3 May 2024", row(issues, 0, android.R.id.text2));

        issues.getChildAt(0).performClick();
        assertEquals("eh-2024-05-03", openedReader().getStringExtra("issue_id"));
    }

    @Test
    public void aWebTabLoadsItsPageWithTheNamedHeaders() {
        // The fragment gets the header names to send and the page URL, and the WebView shadow
        // reports what loadUrl received. Logged out, it sends the client type and a logged-in flag
        // of 0 and leaves out the user id header.
        String url = stub.baseUrl() + "web/tips";
        WebView page = (WebView) show(WebFragment.newInstance(
                Arrays.asList("X-Prenly-Client-Type", "X-Prenly-Is-Logged-In", "X-Prenly-Logged-In-User-Id"), url));

        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(page).getLastAdditionalHttpHeaders();
        assertEquals("android", headers.get("X-Prenly-Client-Type"));
        assertEquals("0", headers.get("X-Prenly-Is-Logged-In"));
        assertTrue(!headers.containsKey("X-Prenly-Logged-In-User-Id"));
    }
}
