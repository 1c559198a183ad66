/*
 * Binds DeliveryOrderListItemUiModel items to rows that show a name and four money texts. Tapping
 * anywhere on a row invokes that item's checkBoxAction, and the checkbox state is set only from
 * the item's checkBoxChecked stream. Each holder owns a CompositeDisposable that is cleared on
 * rebind and on recycle, so a row follows only its current item. The caller replaces items
 * wholesale and must notify the adapter itself.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.opti.R
import com.rensatra.opti.ui.view.inflate
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListItemUiModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class OrderListAdapter : RecyclerView.Adapter<OrderListAdapter.OrderViewHolder>() {

    /**
     * Inflates its own row layout from the parent and looks up the views once per holder.
     */
    class OrderViewHolder(
        private val parent: ViewGroup
    ) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_order_list_delivery_order)) {

        val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        val totalPriceTextView: TextView = itemView.findViewById(R.id.totalPriceTextView)
        val deliveryChargeTextView: TextView = itemView.findViewById(R.id.deliveryChargeTextView)
        val payStoreTextView: TextView = itemView.findViewById(R.id.payStoreTextView)
        val collectFromCustomerTextView: TextView = itemView.findViewById(R.id.collectFromCustomerTextView)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
        /**
         * Holds at most the single checkbox subscription for the item currently bound to this
         * holder.
         */
        val disposables = CompositeDisposable()
    }

    var items: List<DeliveryOrderListItemUiModel> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OrderViewHolder(parent)

    override fun getItemCount() = items.size

    /**
     * Stops a pooled row's checkbox from following the stream of an item it no longer shows.
     */
    override fun onViewRecycled(holder: OrderViewHolder) {
        holder.disposables.clear()
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val listItem = items[position]

        with(holder) {
            nameTextView.text = listItem.nameText
            totalPriceTextView.text = listItem.totalPriceText
            deliveryChargeTextView.text = listItem.deliveryChargeText
            payStoreTextView.text = listItem.payStoreText
            collectFromCustomerTextView.text = listItem.collectFromCustomerText
            // The click goes through the item's action instead of toggling the checkbox directly,
            // so the visible state changes only when checkBoxChecked emits.
            itemView.setOnClickListener { listItem.checkBoxAction.invoke() }

            // A holder can be rebound without being recycled, so without this clear two items'
            // streams would both drive the same checkbox.
            disposables.clear()
            disposables.add(
                listItem.checkBoxChecked
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        checkBox.isChecked = it
                    }
            )
        }
    }
}
