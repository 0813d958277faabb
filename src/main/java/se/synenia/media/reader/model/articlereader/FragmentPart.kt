/*
 * Shows the article's title, as ArticleUtil determines it, in one text view that is cached per
 * Context and left out of read-aloud. applyValues and forEachMarginView do nothing until getView
 * has built that view.
 */
package se.synenia.media.reader.model.articlereader

import android.content.Context
import android.text.SpannedString
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import se.synenia.domain.model.Article
import se.synenia.domain.model.Issue
import se.synenia.media.reader.model.ReaderSettingsValues
import se.synenia.media.reader.utils.ArticleUtil
import se.synenia.media.reader.widget.ReaderTextView

/** A line naming one part of the article; the part's own text follows on the page. */
class FragmentPart(val issue: Issue, val article: Article, index: Int) : DocumentFragment() {
    private var textView: ReaderTextView? = null

    init {
        originalParagraphIndex = index
        paragraphIndex = index
        readable = false
    }

    override fun getView(context: Context): View {
        textView?.takeIf { it.context == context }?.let { return it }
        return ReaderTextView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.text = ArticleUtil.determineArticleTitle(context, issue, article)
            textView = it
        }
    }

    /**
     * Only the accent colour is set; the settings' size and typeface are not applied to this line.
     */
    override fun applyValues(context: Context?, values: ReaderSettingsValues?, callback: OnTextViewCallback?) {
        textView?.let { view ->
            values?.let { view.setTextColor(it.displayMode.getColor(se.synenia.media.reader.model.DisplayMode.ColorType.accentColor, view.context)) }
            // The view's text is a CharSequence, so it is copied into a SpannedString to fit the
            // callback.
            callback?.onTextView(paragraphIndex, SpannedString(view.text), view)
        }
    }

    /**
     * forEachTextView is not overridden, so the title stays out of getConcatenatedText.
     */
    override fun forEachMarginView(context: Context?, callback: OnMarginViewCallback?) {
        textView?.let { callback?.onView(paragraphIndex, it) }
    }
}
