/*
 * Renders WayPointListItemUiModel entries as item_waypoint rows in a RecyclerView. The list is
 * replaced wholesale from outside, and getItemCount and onBindViewHolder read whatever list is
 * current, so the owner must notify after each swap.
 */
package com.rensatra.opti.ui.waypointlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypointlist.items.WayPointListItemUiModel
import kotlinx.android.synthetic.main.item_waypoint.view.*

class WayPointListAdapter : RecyclerView.Adapter<WayPointListAdapter.WayPointViewHolder>() {

    // Assigning this does not refresh the view; the caller must notify afterwards.
    var items: List<WayPointListItemUiModel> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WayPointViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_waypoint, parent, false)
        return WayPointViewHolder(view)
    }

    override fun onBindViewHolder(holder: WayPointViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.run {
            imageView.setImageResource(item.imageResId)
            titleTextView.text = item.titleText
            detailsTextView.text = item.detailsText
            // textTintColor is used directly as a color value, while tintColorResId below is first
            // resolved as a color resource.
            detailsTextView.setTextColor(item.textTintColor)
            timeTextView.text = item.timeText

            // The tint targets the drawable just set by setImageResource, so it must come after
            // that call; if the resource id cannot be resolved, the exception is swallowed and the
            // row still shows with the icon's own color.
            try {
                val tintColor = ContextCompat.getColor(context, item.tintColorResId)
                DrawableCompat.setTint(imageView.drawable, tintColor)
            } catch (exception: Exception) {
                // the icon keeps its default color if the tint cannot be applied
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class WayPointViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
