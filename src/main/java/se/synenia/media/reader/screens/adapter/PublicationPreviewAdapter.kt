/*
 * Grid adapter for titles. setItems replaces the whole list. Each row binds the title's name, its
 * cover loaded through Glide, and a favourite button that appears only when the item has IconData.
 * Taps on a row or an icon become PublicationPreviewActions pushed into a PublishSubject, which
 * callers read through actionStream.
 */
package se.synenia.media.reader.screens.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.adapter.items.TitleOverviewItem

/** The titles grid: a cover and name per title, with its favourite icon. Taps go to [actionStream]. */
class PublicationPreviewAdapter : RecyclerView.Adapter<PublicationPreviewAdapter.PreviewViewHolder>() {
    /**
     * A PublishSubject keeps no history, so a tap made while nothing is subscribed is lost.
     */
    private val actions = PublishSubject.create<PublicationPreviewActions>()
    /**
     * hide() exposes only the Observable side, so callers cannot push actions themselves.
     */
    val actionStream: Observable<PublicationPreviewActions> = actions.hide()
    private var items: List<TitleOverviewItem> = emptyList()

    sealed class PublicationPreviewActions {
        data class TitleOverviewClickedAction(val titleId: Int) : PublicationPreviewActions()

        // token is the one from the item's IconData, so the subscriber can tell which icon action
        // was tapped.
        data class IconClickedAction(val itemId: Long, val token: Int) : PublicationPreviewActions()
    }

    class PreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = ViewCompat.requireViewById(view, R.id.publication_cover)
        val name: TextView = ViewCompat.requireViewById(view, R.id.publication_name)
        val favorite: ImageButton = ViewCompat.requireViewById(view, R.id.publication_favorite)
    }

    fun setItems(items: List<TitleOverviewItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * RecyclerView asks for this only when stable ids are turned on; it returns the title id.
     */
    override fun getItemId(position: Int): Long = items[position].titleId.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder =
        PreviewViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_publication_preview, parent, false))

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // Loading into a view makes Glide cancel that view's earlier request, so a recycled holder
        // does not get the previous item's cover; the placeholder shows until the new cover
        // arrives.
        Glide.with(holder.cover)
            .load(item.thumbnail)
            .placeholder(R.drawable.ic_image_placeholder)
            .into(holder.cover)
        // The listener captures the item of this bind, and rebinding a recycled holder replaces
        // it.
        holder.itemView.setOnClickListener {
            actions.onNext(PublicationPreviewActions.TitleOverviewClickedAction(item.titleId))
        }
        val icon = item.iconData
        // Visibility is set in both cases because holders are reused: an item without an icon must
        // hide a button that an earlier item showed.
        holder.favorite.visibility = if (icon == null) View.GONE else View.VISIBLE
        if (icon != null) {
            holder.favorite.setImageDrawable(icon.drawable)
            holder.favorite.contentDescription = icon.contentDescription
            // For an item without an icon the old listener stays, but a GONE button cannot be
            // tapped.
            holder.favorite.setOnClickListener {
                actions.onNext(PublicationPreviewActions.IconClickedAction(item.titleId.toLong(), icon.token))
            }
        }
    }
}
