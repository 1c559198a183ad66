/*
 * Binds prepared PickupOrderListItemUiModel values onto pickup order rows. The model supplies
 * texts, colours, alpha, checkbox state and the click action, so the adapter computes nothing
 * itself. Each holder owns a CompositeDisposable for its checkbox stream. It is cleared on rebind
 * and on recycle, so a reused row never follows an earlier item's stream.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist

import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.opti.R
import com.rensatra.opti.ui.view.inflate
import com.rensatra.opti.ui.waypoint.pickup.orderslist.model.PickupOrderListItemUiModel
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable

class PickupOrderListAdapter : RecyclerView.Adapter<PickupOrderListAdapter.PickupOrderViewHolder>() {
    /**
     * Assigning a new list does not notify the RecyclerView. The rows change only once the adapter
     * is notified.
     */
    var items: List<PickupOrderListItemUiModel> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PickupOrderViewHolder(parent)

    override fun onViewRecycled(holder: PickupOrderViewHolder) {
        // A recycled row stops listening to its last item's checkbox stream.
        holder.disposables.clear()
    }

    override fun onBindViewHolder(holder: PickupOrderViewHolder, position: Int) =
        with(holder) {
            val item = items[position]
            itemView.alpha = item.backgroundAlpha
            nameTextView.text = item.nameText
            readinessImageView.setImageResource(item.readinessIconResId)
            // Any exception from tinting the icon, such as a missing drawable, is swallowed and
            // the icon stays untinted.
            try {
                DrawableCompat.setTint(readinessImageView.drawable, item.readinessIconColor)
            } catch (e: Exception) {
                //ignore
            }
            readinessTextView.text = item.readinessText
            readinessTextView.setTextColor(item.readinessTextColor)
            totalPriceTextView.text = item.totalPriceText
            deliveryChargeTextView.text = item.deliveryChargeText
            payStoreTextView.text = item.payStoreText
            payStoreTextView.setTextColor(item.payStoreTextColor)
            collectFromCustomerTextView.text = item.collectFromCustomerText
            checkBox.isEnabled = item.checkBoxEnabled
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(item.checkBoxColor))
            // A tap on the row runs the item's action instead of toggling the checkbox. The
            // checked state is set only by checkBoxFlowable.
            itemView.setOnClickListener { item.checkBoxAction.invoke() }
            with(disposables) {
                // Clearing first drops the previous item's subscription when this holder is
                // rebound to another position.
                clear()
                add(
                    item.checkBoxFlowable
                        .observeOn(mainThread())
                        .subscribe { checkBox.isChecked = it }
                )
            }
            // The expression body returns whatever with returns, so Unit is needed to match
            // onBindViewHolder's return type.
            Unit
        }

    override fun getItemCount() = items.size

    /**
     * Inflates the row layout into parent and looks up its views once per holder.
     */
    class PickupOrderViewHolder(private val parent: ViewGroup) :
        RecyclerView.ViewHolder(parent.inflate(R.layout.item_order_list_pickup_order)) {

        val nameTextView = itemView.findViewById<TextView>(R.id.nameTextView)
        val readinessImageView = itemView.findViewById<ImageView>(
            R.id.readinessImageView
        )
        val readinessTextView = itemView.findViewById<TextView>(R.id.readinessTextView)
        val totalPriceTextView = itemView.findViewById<TextView>(R.id.totalPriceTextView)
        val deliveryChargeTextView = itemView.findViewById<TextView>(R.id.deliveryChargeTextView)
        val payStoreTextView = itemView.findViewById<TextView>(R.id.payStoreTextView)
        val collectFromCustomerTextView = itemView.findViewById<TextView>(
            R.id.collectFromCustomerTextView
        )
        val checkBox = itemView.findViewById<CheckBox>(R.id.checkBox)
        /**
         * Owned by this holder and managed by the adapter's bind and recycle calls.
         */
        val disposables = CompositeDisposable()
    }
}
