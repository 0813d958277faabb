/*
 * Generic list adapter whose caller decides, through three lambdas, each row's two texts and what
 * a tap does. Rows use the platform's two-line list item layout. attachTo connects the adapter to
 * a RecyclerView and forwards its scroll offsets. setItems replaces the whole list and redraws
 * every row.
 */
package se.synenia.media.reader.screens.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter

/** A plain list of two-line rows (the Archive's hits, My content's issues); a tap hands the row's item over. */
class TwoLineListAdapter<T>(
    private val firstLine: (T) -> String,
    private val secondLine: (T) -> String,
    private val onClick: (T) -> Unit,
) : RecyclerView.Adapter<TwoLineListAdapter.RowViewHolder>() {
    private var items: List<T> = emptyList()

    class RowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val first: TextView = ViewCompat.requireViewById(view, android.R.id.text1)
        val second: TextView = ViewCompat.requireViewById(view, android.R.id.text2)
    }

    /**
     * Shows this list in a tab's RecyclerView and forwards its scrolls to the tab's listener, only
     * while the tab is resumed.
     */
    fun attachTo(list: RecyclerView, tab: Fragment, scrolled: () -> StartPageAdapter.OnStarPageFragmentContentScrolled?) {
        // Each call adds another scroll listener, so attachTo should run once per RecyclerView.
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = this
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scrolls while the tab is paused or off screen are not forwarded.
                if (tab.isResumed) {
                    // The listener is fetched at each scroll, so one set after attachTo is still
                    // used, and a null one drops the event. The value passed is the list's
                    // vertical scroll offset in pixels.
                    scrolled()?.onScrolled(recyclerView.computeVerticalScrollOffset())
                }
            }
        })
    }

    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder =
        RowViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val item = items[position]
        holder.first.text = firstLine(item)
        holder.second.text = secondLine(item)
        // The click hands over the item bound at that moment, not whatever later sits at this
        // position.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
