/*
 * Lists the history entries of one SqueakEntity, in reverse order of its history list, as history
 * cards in a RecyclerView. Assigning parent rebuilds the wrapped list and notifies the adapter.
 * Each HistoryViewHolder binds its card when historyElement is assigned, filling the change text
 * and timestamp and loading the initiator's profile image through the site's picasso. The item
 * count never drops below 1.
 */
package com.telnoria.squeaks.ui.listview

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.databinding.CvHistoryBinding
import com.telnoria.squeaks.persistence.entity.HistoryEntity
import com.telnoria.squeaks.persistence.entity.SqueakEntity

class HistoryViewAdapter(val context: Context, site: Site): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is read when view holders are created and each time a card loads its image, so
     * replacing it affects later bindings.
     */
    var _site: Site = site

    var parent: SqueakEntity? = null
        set(value) {
            // The equality check skips rebuilding and notifying when the same squeak, or an equal
            // one, is assigned again.
            if (field == value) return // exits
            field = value

            if (value == null) {
                historyElements.clear()
                notifyDataSetChanged()
            } else {
                // A local list shadows the property. It is filled completely and then swapped in,
                // so the adapter never sees a half-built list.
                val historyElements = mutableListOf<HistoryWrapper>()

                // For each historyEntity in the list:
                for (historyEntity in value.history.reversed()) {
                    // Create a HistoryWrapper from the historyEntity and add it to a temporary list.
                    val historyElement = HistoryWrapper(historyEntity)
                    historyElements.add(historyElement)
                }
                // Swap in the new list.
                this.historyElements = historyElements

                // Refresh the adapter to finalise the changes.
                notifyDataSetChanged()
            }
        }

    /**
     * These are the wrapped history entries of parent, already reversed. They are empty whenever
     * parent is null.
     */
    private var historyElements: MutableList<HistoryWrapper> = mutableListOf()

    inner class HistoryWrapper(val historyElement: HistoryEntity)

    inner class HistoryViewHolder(val site: Site, val binding: CvHistoryBinding): RecyclerView.ViewHolder(binding.root) {

        // Assigning an element writes its change, timestamp and profile image into the card.
        // Assigning null leaves the card's current views as they are.
        var historyElement: HistoryWrapper? = null
            set(value) {
                if (value != null) {
                    binding.cvhTextChange.text = value.historyElement.change
                    binding.cvhTextTimestamp.text = value.historyElement.timestamp

                    // The image URL is activeEndpoint followed by "/media/" and the initiator ID,
                    // e.g. "<endpoint>/media/42".
                    _site.picasso?.load("" + site.networkStateManager.activeEndpoint + "/media/" + value.historyElement.initiatorID)
                            ?.placeholder(R.drawable.ic_worker)
                            ?.into(binding.cvhImageProfile)
                } else {
                    field = null
                }
                field = value
            }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = CvHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return HistoryViewHolder(_site, binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The single placeholder row shown for an empty history has no element to bind.
        if (parent != null && holder is HistoryViewHolder && position < historyElements.size) {
            holder.historyElement = historyElements[position]
        }
    }

    override fun getItemCount(): Int {
        // At least one row is reported. For example, a null parent or an empty history gives 1,
        // and a history of 3 entries gives 3.
        return if ((parent == null) || (historyElements.isEmpty())) {
            1
        } else {
            historyElements.size
        }
    }

    inner class EmptyViewHolder(val binding: CvHistoryBinding): RecyclerView.ViewHolder(binding.root)
}
