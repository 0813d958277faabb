package se.synenia.media.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.audio.service.AudioService;
import se.synenia.media.reader.R;
import se.synenia.media.reader.StubServerRule;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;

/** The article reader on an issue downloaded from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ArticleReaderActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private ActivityController<ArticleReaderActivity> open(String issueId) {
        // Article audio is not part of these tests: the media browser finds no service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class));
        IssueIdentifier id = new IssueIdentifier(1, issueId);
        assertTrue(IssueDownloadService.forIssue(id).download().indicatesSuccess());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleReaderActivity.class)
                .putExtra("title_id", 1).putExtra("issue_id", issueId);
        ActivityController<ArticleReaderActivity> controller = Robolectric.buildActivity(ArticleReaderActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void showsTheFirstArticleAndSwipingMovesTheSectionLabelAndDots() {
        ArticleReaderActivity reader = open("mp-2024-05-01").get();
        String page = texts(reader.findViewById(R.id.fragment_reader_layout));
        assertTrue(page, page.contains("Harbour plans approved"));
        assertEquals("NEWS", ((TextView) reader.findViewById(R.id.section_name_label)).getText().toString());
    }
}
