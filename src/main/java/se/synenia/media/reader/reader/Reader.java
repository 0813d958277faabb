package se.synenia.media.reader.reader;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import se.synenia.domain.model.Article;
import se.synenia.domain.model.Issue;
import se.synenia.media.reader.R;
import se.synenia.media.reader.activity.ArticleReaderActivity;
import se.synenia.media.reader.model.articlereader.DocumentFragment;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.utils.ArticleUtil;
import se.synenia.tts.TtsService;

/**
 * Reads the reader's current page aloud, one readable fragment after the other, through the
 * system's text-to-speech; at the end of a page it turns to the next one and goes on.
 */
public class Reader {
    /**
     * A link in the text was followed, which ends reading aloud.
     */
    public static class UrlSpanClickedEvent {
        public final String url;

        public UrlSpanClickedEvent(String url) {
            this.url = url;
        }
    }

    private final ArticleReaderActivity activity;
    private boolean reading;
    private List<String> paragraphs = new ArrayList<>();
    private int position;
    /** Counts the starts, so that a finished utterance of an earlier start is ignored. */
    private int generation;

    public Reader(Context context) {
        this.activity = (ArticleReaderActivity) context;
        TtsService.init(context);
    }

    public boolean isReading() {
        return reading;
    }

    public void startReading() {
        reading = true;
        position = 0;
        paragraphs = currentParagraphs();
        speakCurrent();
    }

    public void stopReading() {
        reading = false;
        generation++;
        TtsService.stopTtsOnly();
    }

    /**
     * Says the current paragraph again from its start, for example at a new speech rate.
     */
    public void resetPos() {
        if (reading) {
            TtsService.stopTtsOnly();
            speakCurrent();
        }
    }

    private List<String> currentParagraphs() {
        List<String> texts = new ArrayList<>();
        Issue issue = activity.getIssue();
        int articleId = activity.getCurrentArticleId();
        Article article = issue == null || articleId == -1 ? null : issue.getArticle(articleId);
        if (article == null) {
            return texts;
        }
        for (DocumentFragment fragment : ArticleUtil.INSTANCE.getFragmentsWithChildArticles(article, issue)) {
            if (fragment.getReadable()) {
                String text = fragment.getConcatenatedText(activity).toString().trim();
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return texts;
    }

    private void speakCurrent() {
        int started = ++generation;
        if (position >= paragraphs.size()) {
            pageDone();
            return;
        }
        TtsService.speak(paragraphs.get(position), () -> Dispatch.async.main(() -> {
            if (reading && started == generation) {
                position++;
                speakCurrent();
            }
        }));
    }

    private void pageDone() {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        int page = pager.getCurrentItem();
        activity.autoStep();
        if (pager.getCurrentItem() == page) {
            activity.stopPlayback();
        } else if (reading) {
            startReading();
        }
    }
}
