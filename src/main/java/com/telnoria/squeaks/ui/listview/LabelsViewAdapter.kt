/*
 * Shows the labels of one SqueakEntity as colored rows in a RecyclerView. Setting parent replaces
 * the adapter's private label list and refreshes every row. Setting parent to null empties the
 * list. Each row paints its background and text in colors parsed from the label, with fixed
 * fallbacks when parsing fails.
 */
package com.telnoria.squeaks.ui.listview

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.telnoria.squeaks.R
import com.telnoria.squeaks.persistence.entity.LabelEntity
import com.telnoria.squeaks.persistence.entity.SqueakEntity
import com.telnoria.squeaks.utility.ColorHelper

class LabelsViewAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are the rows on screen; getItemCount and onBindViewHolder read only this list, never
     * parent directly.
     */
    private var labels: MutableList<LabelEntity> = ArrayList()
    var parent: SqueakEntity? = null
        set(value) {
            if (value != null) {
                field = value
                // toMutableList makes a new list, so later edits to parent.labels do not reach the
                // adapter until parent is assigned again.
                labels = value.labels.toMutableList()
                notifyDataSetChanged()
            } else {
                field = null
                // The list is cleared in place rather than replaced, so the count drops to zero
                // before the full refresh.
                labels.clear()
                notifyDataSetChanged()
            }
        }

    private inner class LabelHolder(val root: View) : RecyclerView.ViewHolder(root) {
        fun setLabel(label: LabelEntity) {
            var color = 0
            // If either exception escapes parseColor, the row falls back to one fixed opaque color
            // instead of failing the bind.
            try {
                color = ColorHelper.parseColor(label.backgroundColor)
            } catch (e: IllegalArgumentException) {
                color = Color.argb(255,84,132,154)
            } catch (e: StringIndexOutOfBoundsException) {
                color = Color.argb(255,84,132,154)
            }
            root.setBackgroundColor(color)

            // A row layout without this text view still gets its background color, but no text.
            root.findViewById<TextView>(R.id.cvl_text)?.let {
                it.text = label.text
                // White is kept when the label's text color cannot be parsed, since both
                // exceptions are swallowed.
                var textColor = Color.WHITE
                try {
                    textColor = ColorHelper.parseColor(label.textColor)
                } catch (e: IllegalArgumentException) {
                } catch (e: StringIndexOutOfBoundsException) {
                }
                it.setTextColor(textColor)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh = LabelHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.vh_label, parent, false)
        )

        return vh
    }

    override fun getItemCount(): Int = labels.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates LabelHolder, so this branch handles every bound
        // holder.
        when(holder) {
            is LabelHolder -> { holder.setLabel(labels[position]) }
        }
    }
}
