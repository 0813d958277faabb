/*
 * Gives each grid item 4 dp on every side, so neighbouring items end up 8 dp apart and the outer
 * items sit 4 dp from the edge.
 */
package se.synenia.media.reader.screens.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the grid's items 8 dp apart. */
class GridItemWithPadding : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val padding = (4 * view.resources.displayMetrics.density).toInt()
        outRect.set(padding, padding, padding, padding)
    }
}
