/*
 * Inflates the start page layout into a plain FragmentActivity and feeds StartPageView the start
 * page data that the repository fetches from the StubServerRule server. init must hide the refresh
 * indicator and build one entry per title, and a second init with the same checksum must keep the
 * same entry views. Tapping an entry must start the reader for its issue. After the window gains
 * focus, the remove control must post a StartPageAskRemoveIssueEvent on the default EventBus.
 */
package se.synenia.media.reader.widget.startpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static se.synenia.media.reader.StubServerRule.drainRequests;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import se.synenia.domain.model.StartPageData;
import se.synenia.media.reader.R;
import se.synenia.media.reader.StubServerRule;
import se.synenia.media.reader.database.TitleCache;
import se.synenia.media.reader.databinding.FragmentStartPageBinding;
import se.synenia.media.reader.event.StartPageAskRemoveIssueEvent;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.media.reader.utils.RepositoryFactory;

/** The Start tab's page over the stand-in server's start page. */
@RunWith(RobolectricTestRunner.class)
public class StartPageViewTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private static String text(View entry, int id) {
        return ((TextView) entry.findViewById(id)).getText().toString();
    }

    @Test
    public void theLatestIssuesShowAndATapOpensTheIssueWhichCanThenBeRemoved() throws Exception {
        TitleCache.refresh();
        // Read synchronously, before any view exists. The server answers with the latest issue of
        // each title, three entries here.
        StartPageData data = RepositoryFactory.INSTANCE.obtainRepo().getStartPageData().data;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentStartPageBinding binding = FragmentStartPageBinding.inflate(activity.getLayoutInflater(), null, false);
        activity.setContentView(binding.getRoot());
        StartPageView page = binding.getRoot();
        // The refresh view is shown first so the test can see init hide it again.
        page.showRefresh();
        page.init(data.checksum, null, data, null);

        assertEquals(View.GONE, page.findViewById(R.id.start_page_refresh).getVisibility());
        assertEquals(3, binding.contentLayout.getChildCount());
        View first = binding.contentLayout.getChildAt(0);
        assertEquals("The Morning Post", text(first, R.id.entry_title));
        assertEquals("The Morning Post 3 May 2024", text(first, R.id.entry_issue));
        assertEquals("Weekend Magazine", text(binding.contentLayout.getChildAt(2), R.id.entry_title));
        // Before window focus, the remove control is expected to be GONE.
        assertEquals(View.GONE, first.findViewById(R.id.entry_remove).getVisibility());

        // A second init with the same checksum must reuse the existing views: the first child
        // stays the same object.
        page.init(data.checksum, null, data, null);
        assertEquals(first, binding.contentLayout.getChildAt(0));

        first.performClick();
        // Pending requests are drained and the main looper is idled before the started intent is
        // read, since the tap is expected to load the issue first.
        drainRequests();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("se.synenia.media.reader.activity.ArticleReaderActivity", reader.getComponent().getClassName());
        assertEquals("mp-2024-05-03", reader.getStringExtra("issue_id"));

        List<String> asked = new ArrayList<>();
        // Anonymous subscriber that the bus finds by its onEvent method; it records the issue id
        // of each remove request.
        Object startPage = new Object() {
            public void onEvent(StartPageAskRemoveIssueEvent event) {
                asked.add(event.issueInfo.getIssueId());
            }
        };
        EventBus.getDefault().register(startPage);
        try {
            // Window focus is expected to turn the remove control VISIBLE.
            page.onWindowFocusChanged(true);
            View remove = first.findViewById(R.id.entry_remove);
            assertEquals(View.VISIBLE, remove.getVisibility());
            remove.performClick();
            assertEquals(List.of("mp-2024-05-03"), asked);
        } finally {
            // Unregistering in finally keeps this subscriber off the shared default bus for later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(startPage);
        }
    }
}
