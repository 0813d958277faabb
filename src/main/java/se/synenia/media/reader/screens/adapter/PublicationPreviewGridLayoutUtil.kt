package se.synenia.media.reader.screens.adapter

import android.content.Context

/** How many columns the titles grid has: one per 160 dp of screen width, at least two. */
object PublicationPreviewGridLayoutUtil {
    private const val COLUMN_WIDTH_DP = 160

    fun getSpanCount(context: Context?): Int {
        val metrics = context?.resources?.displayMetrics ?: return 2
        return maxOf(2, (metrics.widthPixels / metrics.density).toInt() / COLUMN_WIDTH_DP)
    }
}
