/*
 * Drives ArticleReaderActivity under Robolectric on issues downloaded from the stub server that
 * StubServerRule runs. Each test opens the reader through open, which downloads the issue, starts
 * the activity with title and issue extras and runs the main looper, then taps views and checks
 * page text, the section label, dots, colours and the ids the reader reports. Page text is read
 * from the current pager fragment through pageText and the recursive texts walk. Read-aloud tests
 * look at the TextToSpeech shadow held by TtsService, which may still hold strings from earlier
 * tests, so they check only what was added after their own first click.
 */
package se.synenia.media.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import se.synenia.domain.model.IssueIdentifier;
import se.synenia.media.audio.service.AudioService;
import se.synenia.media.reader.R;
import se.synenia.media.reader.StubServerRule;
import se.synenia.media.reader.dialog.ReaderSettingsDialog;
import se.synenia.media.reader.replica.ReplicaActivity;
import se.synenia.media.reader.utils.Preferences;
import se.synenia.media.reader.widget.ArticleListView;
import se.synenia.tts.TtsService;
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService;

/** The article reader on an issue downloaded from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ArticleReaderActivityTest {
    /**
     * Each test runs against the stub server this rule manages; the share test builds its expected
     * link from its baseUrl.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Opens an issue of title 1, the title every test here uses except the second issue in
     * eachIssueShowsItsOwnArticles.
     */
    private ActivityController<ArticleReaderActivity> open(String issueId) {
        return open(1, issueId);
    }

    private ActivityController<ArticleReaderActivity> open(int titleId, String issueId) {
        // Article audio is not part of these tests: the media browser finds no service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class));
        // download() returns a result that is checked at once, so a failed download stops the test
        // before the reader opens on a missing issue.
        IssueIdentifier id = new IssueIdentifier(titleId, issueId);
        assertTrue(IssueDownloadService.forIssue(id).download().indicatesSuccess());
        // The extras name the issue by the same title id and issue id pair that was just
        // downloaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleReaderActivity.class)
                .putExtra("title_id", titleId).putExtra("issue_id", issueId);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the test looks them up.
        ActivityController<ArticleReaderActivity> controller = Robolectric.buildActivity(ArticleReaderActivity.class, intent).setup();
        // Robolectric's paused main looper runs posted tasks only when asked, so the work the
        // activity posted while starting runs here, before the test looks at the page.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Collects the text of every TextView in the subtree, depth first, one per line and hidden
     * views included, so a contains check matches any text the page holds whether or not it is on
     * screen.
     */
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

    /** TtsService's engine, which lives as long as the app's process. */
    private static ShadowTextToSpeech speech() {
        // Reads TtsService's private static textToSpeech field by reflection and wraps it in its
        // Robolectric shadow, which records each string passed to speak.
        return shadowOf((TextToSpeech) ReflectionHelpers.getStaticField(TtsService.class, "textToSpeech"));
    }

    /**
     * Runs every task due on the paused main looper; nothing posted there runs until this is
     * called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asks the pager's adapter for the fragment at the current position and collects its view's
     * texts; requireView throws if that fragment has no view.
     */
    private static String pageText(ArticleReaderActivity reader) {
        ViewPager pager = reader.findViewById(R.id.view_pager);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return texts(page.requireView());
    }

    @Test
    public void showsTheFirstArticleAndSwipingMovesTheSectionLabelAndDots() {
        ArticleReaderActivity reader = open("mp-2024-05-01").get();
        assertTrue(pageText(reader).contains("Harbour plans approved"));
        assertEquals("NEWS", ((TextView) reader.findViewById(R.id.section_name_label)).getText().toString());

        ViewPager pager = reader.findViewById(R.id.view_pager);
        // The first page is Harbour plans approved in section NEWS; position 3 is the lighthouse
        // article in CULTURE, and the dot indicator is expected to follow the position one to one.
        pager.setCurrentItem(3);
        idle();
        assertTrue(pageText(reader).contains("The lighthouse season opens"));
        assertEquals("CULTURE", ((TextView) reader.findViewById(R.id.section_name_label)).getText().toString());
        assertEquals(3, reader.dotIndicator().getCurrentDot());

        // Pages that left the pager leave the window's scroll listeners.
        int listeners = scrollListeners(reader);
        // FragmentStatePagerAdapter keeps only pages next to the shown one, so moving from 3 to 0
        // drops page 3 and moving back makes it anew; if the dropped page kept its listener the
        // count would be one higher.
        pager.setCurrentItem(0);
        idle();
        pager.setCurrentItem(3);
        idle();
        assertEquals(listeners, scrollListeners(reader));
    }

    /**
     * Counts the decor view's ViewTreeObserver scroll-changed listeners by reading the framework's
     * private mOnScrollChangedListeners field and calling its size method, since the public API
     * gives no count.
     */
    private static int scrollListeners(ArticleReaderActivity reader) {
        Object listeners = ReflectionHelpers.getField(reader.getWindow().getDecorView().getViewTreeObserver(), "mOnScrollChangedListeners");
        return ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    @Test
    public void pickingAnArticleInTheListJumpsToIt() {
        ArticleReaderActivity reader = open("mp-2024-05-01").get();
        // The list opens from its button; clickText then clicks the entry whose text starts with
        // the headline.
        reader.findViewById(R.id.article_list_open_button).performClick();
        ArticleListView list = reader.findViewById(R.id.article_list);
        assertTrue(list.isOpen());
        clickText(list, "Letters to the editor");
        idle();
        assertFalse(list.isOpen());
        // Letters to the editor is expected to be article 6 of this issue, and picking it closes
        // the list.
        assertEquals(6, reader.getCurrentArticleId());
        assertTrue(pageText(reader).contains("Letters to the editor"));
    }

    @Test
    public void invertedDisplayModeRecoloursThePage() {
        ArticleReaderActivity reader = open("mp-2024-05-01").get();
        // font_settings shows ReaderSettingsDialog, which is found by its TAG only after the
        // looper has run the fragment transaction.
        reader.findViewById(R.id.font_settings).performClick();
        idle();
        ReaderSettingsDialog dialog = (ReaderSettingsDialog) reader.getSupportFragmentManager().findFragmentByTag(ReaderSettingsDialog.TAG);
        ((RadioButton) dialog.getDialog().findViewById(R.id.display_mode_inverted)).performClick();
        // Both the page layout and the top bar must take the inverted colours, each background
        // read as a ColorDrawable.
        idle();
        int inverted = ContextCompat.getColor(reader, R.color.inverted_theme_background);
        assertEquals(inverted, ((ColorDrawable) reader.findViewById(R.id.fragment_reader_layout).getBackground()).getColor());
        assertEquals(ContextCompat.getColor(reader, R.color.inverted_theme_bar_background),
                ((ColorDrawable) reader.findViewById(R.id.top_bar).getBackground()).getColor());
    }

    @Test
    public void shareShowsTheShareUrlAndReplicaOpensTheSpread() throws Exception {
        ArticleReaderActivity reader = open("mp-2024-05-01").get();
        View page = reader.findViewById(R.id.fragment_reader_layout);
        // The share link is expected as baseUrl, then share/, the issue id and the article id: for
        // the first article, share/mp-2024-05-01/1.
        page.findViewById(R.id.share_button).performClick();
        // Drains the stub server's pending requests, then runs the looper, before the decor view's
        // shown text is searched for the link.
        StubServerRule.drainRequests();
        idle();
        String shown = texts(reader.getWindow().getDecorView());
        assertTrue(shown, shown.contains(stub.baseUrl() + "share/mp-2024-05-01/1"));

        page.findViewById(R.id.replica_button).performClick();
        // getNextStartedActivity hands out started intents oldest first and removes each, so the
        // loop skips any other activity the reader started until it reaches the ReplicaActivity
        // intent.
        Intent replica = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (replica != null && !replica.getComponent().getClassName().equals(ReplicaActivity.class.getName())) {
            replica = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The intent is replayed into a new ReplicaActivity; the issue is expected to have two
        // spreads, the first holding two page images, the first of them a bitmap.
        ReplicaActivity spreads = Robolectric.buildActivity(ReplicaActivity.class, replica).setup().get();
        assertEquals(2, spreads.viewPager.getAdapter().getCount());
        ViewGroup spread = (ViewGroup) spreads.viewPager.getChildAt(0);
        assertEquals(2, spread.getChildCount());
        assertTrue(((ImageView) spread.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void playReadsThePageAloudAndPauseAndTheSliderControlIt() {
        ArticleReaderActivity reader = open("mp-2024-05-01").get();
        // The first string, News, is already in the spoken list right after the click; lastIndexOf
        // finds this test's one, since the engine may still hold strings from earlier tests.
        reader.findViewById(R.id.play_button).performClick();
        List<String> spoken = speech().getSpokenTextList();
        int start = spoken.lastIndexOf("News");
        assertTrue(start >= 0);
        assertTrue(reader.isReading());

        // A new rate says the current paragraph again.
        SeekBar speed = reader.findViewById(R.id.speed_bar);
        speed.setProgress(75);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly,
        // as when a finger lifts; progress 75 is expected to show as 2x and be stored in
        // Preferences.
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals("2x", ((TextView) reader.findViewById(R.id.tts_speed_indicator)).getText().toString());
        assertEquals(75, Preferences.getSpeechRate());

        reader.findViewById(R.id.pause_button).performClick();
        idle();
        assertFalse(reader.isReading());
        // From start on there must be exactly two strings: News from play, News again from the
        // rate change, and nothing after pause.
        assertEquals(Arrays.asList("News", "News"), speech().getSpokenTextList().subList(start, speech().getSpokenTextList().size()));
    }

    @Test
    public void readingAloudGoesOnToTheNextPage() {
        ArticleReaderActivity reader = open("mp-2024-05-01").get();
        reader.findViewById(R.id.play_button).performClick();
        // After play, running the looper lets reading go on: the spoken list must hold the first
        // page's headline and the next page's, A day with the ferry.
        idle();
        List<String> spoken = speech().getSpokenTextList();
        assertTrue(spoken.contains("Harbour plans approved"));
        assertTrue(spoken.contains("A day with the ferry"));
    }

    @Test
    public void backReturnsTheShownArticleId() {
        ActivityController<ArticleReaderActivity> controller = open("mp-2024-05-01");
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        controller.get().onBackPressed();
        assertEquals(2, shadowOf(controller.get()).getResultIntent().getIntExtra("articleId", -1));
    }

    @Test
    public void eachIssueShowsItsOwnArticles() {
        ArticleReaderActivity first = open(1, "mp-2024-05-03").get();
        assertTrue(pageText(first).contains("Library plans approved"));
        // The first reader is closed before title 2's issue opens, and the second reader must show
        // its own article, not title 1's.
        first.onBackPressed();
        assertTrue(pageText(open(2, "eh-2024-05-03").get()).contains("Festival plans approved"));
    }

    @Test
    public void aShortPartIsShownOnItsArticlesPageAndReadWithIt() {
        ArticleReaderActivity reader = open("mp-2024-05-01").get();
        // The short part's sentence must be both in the first page's text and among the strings
        // spoken after play.
        assertTrue(pageText(reader).contains("The harbour was first proposed twelve years ago."));
        reader.findViewById(R.id.play_button).performClick();
        idle();
        assertTrue(speech().getSpokenTextList().contains("The harbour was first proposed twelve years ago."));
    }

    @Test
    public void aChildArticlesCardOpensItAndBackReturnsToTheArticle() {
        ArticleReaderActivity reader = open("mp-2024-05-01").get();
        // The first card in child_article_container is the interview; clicking it shows the child
        // article in secondary_view_pager.
        ViewGroup cards = reader.findViewById(R.id.child_article_container);
        assertTrue(texts(cards).contains("Interview: the harbour master"));
        cards.getChildAt(0).performClick();
        // idleFor moves the looper clock one second ahead and runs what falls due in that time, so
        // work delayed after the click runs too, not only tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager single = reader.findViewById(R.id.secondary_view_pager);
        assertTrue(single.isShown());
        Fragment child = ((FragmentStatePagerAdapter) single.getAdapter()).getItem(0);
        assertTrue(texts(child.requireView()).contains("The harbour master has waited twenty years for this vote."));

        // Back closes the child pager first: the reader is not finishing and the main pager still
        // shows the first article.
        reader.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(single.isShown());
        assertFalse(reader.isFinishing());
        assertTrue(pageText(reader).contains("Harbour plans approved"));
    }

    @Test
    public void forwardAndRewindWhileReadingReadTheTurnedPageFromItsStart() {
        ArticleReaderActivity reader = open("mp-2024-05-01").get();
        reader.findViewById(R.id.play_button).performClick();
        // Index of the last string play spoke, so the sublist starts with it: News from play, the
        // next page's headline after forward, then News again after rewind, each page read from
        // its start.
        int start = speech().getSpokenTextList().size() - 1;
        reader.findViewById(R.id.forward_button).performClick();
        reader.findViewById(R.id.rewind_button).performClick();
        List<String> spoken = speech().getSpokenTextList();
        assertEquals(Arrays.asList("News", "A day with the ferry", "News"), spoken.subList(start, spoken.size()));
        assertTrue(reader.isReading());
    }

    /**
     * Clicks each TextView in the subtree whose text starts with the given string; the search goes
     * on after a match.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
