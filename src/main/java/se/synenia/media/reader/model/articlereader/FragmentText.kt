/*
 * Turns a paragraph's HTML into styled text once, at construction, and shows it in one
 * ReaderTextView cached per Context. Links are rewritten so that following one posts an event
 * before the URL opens as usual. Styling starts from the base colour, typeface and size, then
 * scales the size by paragraph type; quotes also set italics.
 */
package se.synenia.media.reader.model.articlereader

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.text.HtmlCompat
import se.synenia.media.reader.model.ReaderSettingsValues
import se.synenia.media.reader.reader.Reader
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.widget.ReaderTextView

/**
 * A paragraph of text of one type (headline, lead, body, byline, vignette, quote). A link in it posts
 * Reader.UrlSpanClickedEvent when it is followed.
 */
open class FragmentText(val type: String, text: String, index: Int) : DocumentFragment() {
    /**
     * Each URLSpan is swapped for a FollowedUrlSpan with the same start, end and flags. getSpans
     * returns an array first, so removing spans inside the loop does not disturb the walk.
     */
    val spanned: Spanned = SpannableString(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)).apply {
        getSpans(0, length, URLSpan::class.java).forEach { link ->
            val start = getSpanStart(link)
            val end = getSpanEnd(link)
            val flags = getSpanFlags(link)
            removeSpan(link)
            setSpan(FollowedUrlSpan(link.url), start, end, flags)
        }
    }
    private var textView: ReaderTextView? = null

    init {
        originalParagraphIndex = index
        paragraphIndex = index
    }

    override fun getView(context: Context): View {
        textView?.takeIf { it.context == context }?.let { return it }
        return ReaderTextView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.text = spanned
            textView = it
        }
    }

    override fun initTextViews(context: Context?, reader: Reader?) {
        // This has effect only once getView has built the view. Without this movement method,
        // touches never reach the link spans' onClick.
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun styleTextView(view: ReaderTextView, values: ReaderSettingsValues) {
        super.styleTextView(view, values)
        // This replaces the base size: at textSize 18, a headline gets 28.8, a lead 20.7 and a
        // byline 15.3.
        view.textSize = values.textSize * sizeFactor()
        // Bold keeps the settings' typeface family.
        if (isHeading()) view.setTypeface(values.typeface, android.graphics.Typeface.BOLD)
    }

    private fun sizeFactor(): Float = when (type) {
        "headline" -> 1.6f
        "lead" -> 1.15f
        "byline", "vignette" -> 0.85f
        else -> 1f
    }

    override fun setParagraphSpacing(context: Context?, spacingPixels: Int, spacingHeightPixels: Int) {
        (textView?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = spacingPixels
            it.bottomMargin = spacingHeightPixels
            textView?.layoutParams = it
        }
    }

    override fun isHeading() = type == "headline"
    override fun isByline() = type == "byline"
    override fun isVignette() = type == "vignette"

    override fun forEachMarginView(context: Context?, callback: OnMarginViewCallback?) {
        textView?.let { callback?.onView(paragraphIndex, it) }
    }

    override fun forEachTextView(context: Context?, callback: OnTextViewCallback?) {
        // If there is no view yet but a context is given, the view is built here, so walks work
        // before getView. With neither, no callback runs.
        val view = textView ?: context?.let { getView(it) as ReaderTextView } ?: return
        callback?.onTextView(paragraphIndex, spanned, view)
    }
}

private class FollowedUrlSpan(url: String) : URLSpan(url) {
    override fun onClick(widget: View) {
        EventBus.getDefault().post(Reader.UrlSpanClickedEvent(url))
        // The event is posted first; super then opens the URL.
        super.onClick(widget)
    }
}

/** A quotation, set in italics. */
class FragmentQuote(text: String, index: Int) : FragmentText("quote", text, index) {
    override fun styleTextView(view: ReaderTextView, values: ReaderSettingsValues) {
        super.styleTextView(view, values)
        // Italic replaces the style set by the parent. A quote is never a headline, so no bold is
        // lost.
        view.setTypeface(values.typeface, android.graphics.Typeface.ITALIC)
    }
}
