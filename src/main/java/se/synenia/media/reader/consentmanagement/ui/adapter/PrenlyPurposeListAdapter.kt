/*
 * Shows a list of consent purposes, each as a switch with an HTML description, and keeps the
 * on/off choices in the adapter's own list. A click on a row reports the purpose, its bound
 * position and the switch's new checked state back through a lambda. The adapter then swaps in a
 * copy with the new approved value and submits a fresh list, so DiffUtil decides which rows to
 * redraw.
 */
package se.synenia.media.reader.consentmanagement.ui.adapter

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.synenia.domain.consentmanagement.PrenlyCmp
import se.synenia.media.reader.base.generic.extension.setHtmlAsTextOrGone
import se.synenia.media.reader.consentmanagement.databinding.ItemCmpPrenlySettingBinding

internal class PrenlyPurposeListAdapter : ListAdapter<PrenlyCmp.Config.PrenlyPurposes, PrenlyPurposeListAdapter.ViewHolder>(DiffCallback()) {

    /**
     * Builds a new list instead of editing currentList, because ListAdapter's current list is
     * read-only and diffing needs separate old and new lists. For example, switching off the
     * purpose at position 2 replaces only that element with a copy whose approved is false.
     */
    private fun onSettingChange(setting: PrenlyCmp.Config.PrenlyPurposes, position: Int, approved: Boolean) {
        currentList.toMutableList().apply {
            set(position, setting.copy(approved = approved))
        }.let {
            submitList(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        binding = ItemCmpPrenlySettingBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        listener = { purpose, position, approved -> onSettingChange(purpose, position, approved) },
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    internal class ViewHolder(
        private val binding: ItemCmpPrenlySettingBinding,
        private val listener: (purpose: PrenlyCmp.Config.PrenlyPurposes, position: Int, approved: Boolean) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(purpose: PrenlyCmp.Config.PrenlyPurposes, position: Int) {
            binding.cmpSettingSwitch.text = purpose.heading
            binding.cmpSettingSwitch.isEnabled = purpose.changeable
            binding.cmpSettingSwitch.isChecked = purpose.approved
            // The click fires after the switch has toggled itself, so isChecked already holds the
            // new value. Disabled switches, for purposes that are not changeable, get no clicks.
            binding.cmpSettingSwitch.setOnClickListener { switch ->
                listener(purpose, position, (switch as SwitchCompat).isChecked)
            }

            binding.cmpSettingsDescription.setHtmlAsTextOrGone(purpose.descriptionHtml)
            // Lets links inside the HTML description be tapped.
            binding.cmpSettingsDescription.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Rows are matched by id, so a row keeps its place across submits. Contents are compared by
     * equality, so a changed approved flag makes that row rebind.
     */
    internal class DiffCallback : DiffUtil.ItemCallback<PrenlyCmp.Config.PrenlyPurposes>() {

        override fun areItemsTheSame(
            oldItem: PrenlyCmp.Config.PrenlyPurposes,
            newItem: PrenlyCmp.Config.PrenlyPurposes,
        ) = oldItem.id == newItem.id

        override fun areContentsTheSame(
            oldItem: PrenlyCmp.Config.PrenlyPurposes,
            newItem: PrenlyCmp.Config.PrenlyPurposes,
        ) = oldItem == newItem
    }
}
