package se.synenia.media.reader.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import se.synenia.media.reader.activity.ArticleListItem
import se.synenia.media.reader.model.DisplayMode
import se.synenia.media.reader.model.ReaderSettingsValues
import se.synenia.media.reader.utils.ViewUtils

/** The reader's list of the articles; picking one jumps to it. */
class ArticleListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private var textColor = 0xFF1A1A1A.toInt()

    init {
        addView(rows)
        visibility = View.GONE
    }

    fun setColorsForReaderSettings(values: ReaderSettingsValues) {
        setBackgroundColor(values.displayMode.getColor(DisplayMode.ColorType.backgroundColor, context))
        textColor = values.displayMode.getColor(DisplayMode.ColorType.foregroundColor, context)
        for (i in 0 until rows.childCount) (rows.getChildAt(i) as? TextView)?.setTextColor(textColor)
    }

    fun displayList() {
        visibility = View.VISIBLE
    }

    fun hideArticleList() {
        visibility = View.GONE
    }

    fun isOpen() = visibility == View.VISIBLE

    fun listState(items: List<ArticleListItem>) {
        rows.removeAllViews()
        val padding = ViewUtils.dpToPx(12)
        items.forEach { item ->
            rows.addView(TextView(context).apply {
                setPadding(padding, padding, padding, padding)
                setTextColor(textColor)
                when (item) {
                    is ArticleListItem.ArticleListItemSummary -> text = item.label
                    is ArticleListItem.ArticleListItemArticle -> {
                        text = "${item.label}\n${item.sectionAndPage}"
                        if (item.isSelected) setTypeface(null, Typeface.BOLD)
                        setOnClickListener { item.onClickListener?.onItemClicked(0, 0) }
                    }
                }
            })
        }
    }
}
