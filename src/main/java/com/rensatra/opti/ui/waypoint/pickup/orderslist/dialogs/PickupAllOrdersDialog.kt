/*
 * Confirms picking up all orders using the PickupOrderListViewModel that is shared at activity
 * scope. onCreateDialog injects, fetches the ViewModel, and listens on refreshCompletedFlowable
 * before returning an AlertDialog whose OK button calls refresh. Any completion on that stream
 * dismisses the dialog, whoever started the refresh. The subscription is cleared in onDestroy.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.opti.App
import com.rensatra.opti.BaseDialogFragment
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypoint.pickup.orderslist.PickupOrderListViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * PickupAllOrdersDialog asks to confirm picking up all orders. Confirming it asks the ViewModel
 * to refresh, and the dialog dismisses itself once the refresh has completed.
 */
class PickupAllOrdersDialog : BaseDialogFragment() {

    /**
     * Filled by the App component inside onCreateDialog; it is unset before that call.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: PickupOrderListViewModel
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity?.let {
            (it.application as App).component.inject(this)
            viewModel = ViewModelProviders.of(it, viewModelFactory)[PickupOrderListViewModel::class.java]
            // Subscribing first means a completion that follows OK straight away still dismisses
            // the dialog.
            disposables.add(viewModel.refreshCompletedFlowable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Runs on the main thread because of observeOn, as dismiss() requires.
                    dismiss()
                })
            return AlertDialog.Builder(it)
                .setMessage(R.string.dialog_confirm_pickup_all_orders)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    viewModel.refresh()
                }
                .create()
        }
        // Only thrown without an activity, because the let block returns the built dialog.
        throw IllegalStateException("Activity cannot be null")
    }

    override fun onDestroy() {
        // Ends the completion subscription when the fragment itself is destroyed.
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        fun newInstance() = PickupAllOrdersDialog()
    }
}
