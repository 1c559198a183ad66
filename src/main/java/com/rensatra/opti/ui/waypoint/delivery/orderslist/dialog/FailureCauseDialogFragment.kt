/*
 * Lets the user choose a failure cause for orders that were not selected and sends the choice to
 * the shared OrderListViewModel. The viewModel's deliveryStatuses stream fills a single-choice
 * list. The list's adapter records the tapped row in selectedPosition, and a tap enables the OK
 * button. OK forwards the chosen status or clears the selection, and Cancel also clears it. The
 * dialog dismisses itself whenever the viewModel emits on requestHandled. Both subscriptions are
 * held in a CompositeDisposable that is cleared in onDestroy.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.opti.App
import com.rensatra.opti.BaseDialogFragment
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypoint.delivery.models.FailedStatusUiModel
import com.rensatra.opti.ui.waypoint.delivery.orderslist.OrderListViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.item_delivery_failure_cause.view.*

class FailureCauseDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: OrderListViewModel

    private val disposables = CompositeDisposable()

    override fun onCreateDialog(): Dialog {
        // The component injects viewModelFactory here, which has to happen before the provider
        // below uses it.
        return activity?.let {
            (it.application as App).component.inject(this)

            val viewModelProvider = ViewModelProviders.of(it, viewModelFactory)
            viewModel = viewModelProvider.get(OrderListViewModel::class.java)

            val context = it
            val failureCauseAdapter = FailureCauseAdapter(context)
            // Any emission on requestHandled closes the dialog, whatever its value.
            disposables.add(viewModel.requestHandled
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        dismiss()
                    }))
            // Each new list replaces the adapter's items and disables OK again, so the user has to
            // tap a row before confirming.
            disposables.add(viewModel.deliveryStatuses
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { uiModels ->
                        val alertDialog = dialog as AlertDialog
                        val button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        button?.isEnabled = false
                        failureCauseAdapter.items = uiModels
                        failureCauseAdapter.notifyDataSetChanged()
                    })
            val alertDialog = AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_confirm_failure_cause_for_unselected_orders)
                    .setAdapter(failureCauseAdapter, null)
                    .setPositiveButton(android.R.string.ok,
                            DialogInterface.OnClickListener { _, _ ->
                                val selection = failureCauseAdapter.selectedPosition
                                // A null selection means no row was tapped, so the viewModel's
                                // selection is cleared rather than a status being sent.
                                if (selection != null) {
                                    val failureCauseUiModel = failureCauseAdapter.getItem(selection)
                                    viewModel.selectedFailedStatus(failureCauseUiModel.status)

                                } else {
                                    viewModel.clearSelection()

                                }

                            })
                    .setNegativeButton(android.R.string.cancel,
                            DialogInterface.OnClickListener { _, _ ->
                                viewModel.clearSelection()

                            })
                    .create()

            // Passing null to setAdapter leaves row taps to this listener. A tap keeps the dialog
            // open, records the position and redraws the rows so only that row's radio button
            // shows as checked.
            alertDialog.listView.setOnItemClickListener { adapterView, view, position, l ->
                val button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                button?.isEnabled = true
                failureCauseAdapter.selectedPosition = position
                failureCauseAdapter.notifyDataSetChanged()
            }

            alertDialog
        } ?: throw IllegalStateException("Activity cannot be null")

    }

    // Clearing the disposables stops both subscriptions, so no callbacks reach a destroyed dialog.
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    // Backs the list with FailedStatusUiModel items and draws a radio button per row from
    // selectedPosition.
    class FailureCauseAdapter(val context: Context) : BaseAdapter() {
        /**
         * Null until the user taps a row; otherwise it holds an index into items.
         */
        var selectedPosition: Int? = null

        var items: List<FailedStatusUiModel> = emptyList()

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): FailedStatusUiModel {
            return items.get(position)
        }

        override fun getItemId(position: Int): Long {
            // The id comes from the model's hashCode, so models that are equal share an id.
            return getItem(position).hashCode().toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Recycled row views are reused, so every field is set again below for the current
            // position.
            val inflatedView = convertView ?: LayoutInflater.from(context)
                    .inflate(R.layout.item_delivery_failure_cause, parent, false)
            val data = getItem(position)
            // Only the row whose index equals selectedPosition is checked; with selectedPosition
            // 2, rows 0, 1 and 3 are unchecked.
            inflatedView.radioButton.isChecked = selectedPosition == position
            inflatedView.titleTextView.setText(data.titleResId)
            inflatedView.descriptionTextView.setText(data.descriptionResId)
            return inflatedView
        }

    }

}
