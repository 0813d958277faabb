package se.synenia.media.reader.model.articlereader

import android.content.Context
import android.text.Spanned
import android.view.View
import se.synenia.media.reader.model.ReaderSettingsValues
import se.synenia.media.reader.reader.Reader
import se.synenia.media.reader.widget.ReaderTextView

/** Receives each text view of a fragment with its index and text. */
fun interface OnTextViewCallback {
    fun onTextView(index: Int, text: Spanned, view: ReaderTextView)
}

/** Receives each view of a fragment whose side margins follow the reader's line width. */
fun interface OnMarginViewCallback {
    fun onView(index: Int, view: View)
}

/** A fragment that stops its work while its page is detached, and starts it again. */
interface RecyclableFragment {
    fun recycle()
    fun restore()
}

/**
 * One piece of an article's document on a reader page. A readable fragment's text is read aloud.
 */
open class DocumentFragment {
    var readable: Boolean = true
    var paragraphIndex: Int = 0
    var originalParagraphIndex: Int = 0

    open fun getView(context: Context): View = View(context)

    open fun initTextViews(context: Context?, reader: Reader?) {}

    /** Styles each text view for the settings, then hands it to the callback. */
    open fun applyValues(context: Context?, values: ReaderSettingsValues?, callback: OnTextViewCallback?) {
        forEachTextView(context) { index, text, view ->
            if (values != null) styleTextView(view, values)
            callback?.onTextView(index, text, view)
        }
    }

    fun applyValues(context: Context, values: ReaderSettingsValues) = applyValues(context, values, null)

    protected open fun styleTextView(view: ReaderTextView, values: ReaderSettingsValues) {
        view.setTextColor(values.displayMode.getColor(se.synenia.media.reader.model.DisplayMode.ColorType.foregroundColor, view.context))
        view.typeface = values.typeface
        view.textSize = values.textSize
    }

    open fun setParagraphSpacing(context: Context?, spacingPixels: Int, spacingHeightPixels: Int) {}

    open fun isHeading(): Boolean = false
    open fun isByline(): Boolean = false
    open fun isVignette(): Boolean = false

    open fun clearSelection(context: Context) {
        forEachTextView(context) { _, _, view -> view.clearFocus() }
    }

    open fun forEachMarginView(context: Context?, callback: OnMarginViewCallback?) {}

    open fun forEachTextView(context: Context?, callback: OnTextViewCallback?) {}

    fun getConcatenatedText(context: Context?): CharSequence {
        val text = StringBuilder()
        forEachTextView(context) { _, content, _ ->
            if (text.isNotEmpty()) text.append('\n')
            text.append(content)
        }
        return text
    }
}
