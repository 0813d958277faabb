package se.synenia.media.reader.model.articlereader

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import se.synenia.domain.model.Article
import se.synenia.domain.model.Issue
import se.synenia.media.reader.base.R
import se.synenia.media.reader.utils.StorageUtils

/** A fragment that shows one media file of the issue, named by its media id. */
open class FragmentReference(val issue: Issue, val article: Article, val reference: String?, index: Int) : DocumentFragment() {
    protected var imageView: ImageView? = null

    init {
        originalParagraphIndex = index
        paragraphIndex = index
        readable = false
    }

    override fun getView(context: Context): View {
        imageView?.takeIf { it.context == context }?.let { return it }
        return ImageView(context).also {
            it.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.adjustViewBounds = true
            it.scaleType = ImageView.ScaleType.FIT_CENTER
            showMedia(it)
            imageView = it
        }
    }

    /** The downloaded file of the media, or the placeholder while it is not on the device. */
    protected open fun showMedia(view: ImageView) {
        val file = reference?.let { StorageUtils.getMediaFile(issue.identifier, it) }
        val bitmap = file?.takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.path) }
        if (bitmap != null) view.setImageBitmap(bitmap) else view.setImageResource(R.drawable.ic_image_placeholder)
    }
}

class FragmentImageReference(issue: Issue, article: Article, reference: String?, index: Int) :
    FragmentReference(issue, article, reference, index)

/** A video: its poster frame stands in the text. */
class FragmentVideoReference(issue: Issue, article: Article, reference: String?, index: Int) :
    FragmentReference(issue, article, reference, index)
