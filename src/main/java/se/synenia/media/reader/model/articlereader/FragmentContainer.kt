/*
 * Groups child fragments into one vertical LinearLayout and passes settings, text-view walks and
 * margin-view walks on to each child in list order. addFragment keeps a child only when accepts
 * allows it, and the media subclasses narrow this to their reference type plus caption text. The
 * layout is built once per Context and cached. Its child views are added only when it is built, so
 * fragments added afterwards do not appear in it.
 */
package se.synenia.media.reader.model.articlereader

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import se.synenia.domain.model.Article
import se.synenia.domain.model.Issue
import se.synenia.media.reader.model.ReaderSettingsValues
import se.synenia.media.reader.reader.Reader

/** A fragment that holds other fragments, one below the other. */
open class FragmentContainer(val issue: Issue, val article: Article, index: Int) : DocumentFragment() {
    val fragments = mutableListOf<DocumentFragment>()
    private var layout: LinearLayout? = null

    init {
        originalParagraphIndex = index
        paragraphIndex = index
        // The container itself is not read aloud; its text children keep their own flag.
        readable = false
    }

    /** Takes the fragment when this container holds its kind. */
    open fun accepts(fragment: DocumentFragment): Boolean = true

    /**
     * A refused fragment is not stored, and the caller gets false.
     */
    fun addFragment(fragment: DocumentFragment): Boolean = accepts(fragment).also { if (it) fragments.add(fragment) }

    override fun getView(context: Context): View {
        // The cached layout is reused only for the same Context; another Context builds a new
        // layout from each child's getView.
        layout?.takeIf { it.context == context }?.let { return it }
        return LinearLayout(context).also { container ->
            container.orientation = LinearLayout.VERTICAL
            container.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            fragments.forEach { container.addView(it.getView(context)) }
            layout = container
        }
    }

    override fun initTextViews(context: Context?, reader: Reader?) = fragments.forEach { it.initTextViews(context, reader) }

    override fun applyValues(context: Context?, values: ReaderSettingsValues?, callback: OnTextViewCallback?) =
        fragments.forEach { it.applyValues(context, values, callback) }

    /**
     * Does nothing before getView has built the layout. After that, its LinearLayout params are
     * margin params, so the cast succeeds, and reassigning them requests a new layout.
     */
    override fun setParagraphSpacing(context: Context?, spacingPixels: Int, spacingHeightPixels: Int) {
        (layout?.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = spacingPixels
            it.bottomMargin = spacingHeightPixels
            layout?.layoutParams = it
        }
    }

    override fun forEachMarginView(context: Context?, callback: OnMarginViewCallback?) =
        fragments.forEach { it.forEachMarginView(context, callback) }

    override fun forEachTextView(context: Context?, callback: OnTextViewCallback?) =
        fragments.forEach { it.forEachTextView(context, callback) }
}

/** A container of images or video with its presentation. */
open class FragmentMediaContainer(issue: Issue, article: Article, index: Int, private val presentation: Presentation) :
    FragmentContainer(issue, article, index) {
    fun getPresentation(): Presentation = presentation
    override fun accepts(fragment: DocumentFragment) = fragment is FragmentReference || fragment is FragmentText
}

class FragmentImageContainer(issue: Issue, article: Article, index: Int) :
    FragmentMediaContainer(issue, article, index, Presentation.FULL) {
    /**
     * This is narrower than the media base class: a video reference is refused here.
     */
    override fun accepts(fragment: DocumentFragment) = fragment is FragmentImageReference || fragment is FragmentText
}

class FragmentVideoContainer(issue: Issue, article: Article, index: Int) :
    FragmentMediaContainer(issue, article, index, Presentation.FULL) {
    override fun accepts(fragment: DocumentFragment) = fragment is FragmentVideoReference || fragment is FragmentText
}
