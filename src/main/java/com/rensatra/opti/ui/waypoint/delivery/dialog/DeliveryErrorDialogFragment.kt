/*
 * Shows an unknown-error alert for the delivery flow, and its OK button asks the shared
 * DeliveryViewModel to refresh. onCreateDialog injects the factory, takes the view model scoped to
 * the host activity, and subscribes to its refresh triggers so that each trigger dismisses the
 * dialog. The subscriptions live until onDestroy clears them.
 */
package com.rensatra.opti.ui.waypoint.delivery.dialog

import android.app.AlertDialog
import android.app.Dialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.opti.App
import com.rensatra.opti.BaseDialogFragment
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypoint.delivery.DeliveryViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class DeliveryErrorDialogFragment : BaseDialogFragment() {

    companion object

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: DeliveryViewModel
    private val disposables = CompositeDisposable()

    /**
     * Needs a non-null activity; otherwise IllegalStateException is thrown.
     */
    override fun onCreateDialog(): Dialog {
        // The return inside run leaves onCreateDialog from within the block, so the throw below is
        // reached only when activity is null.
        activity?.run {

            (application as App).component.inject(this@DeliveryErrorDialogFragment)
            // Because it is scoped to the activity, refresh() here reaches the same instance whose
            // refreshTriggerFlowable the dialog listens to.
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(DeliveryViewModel::class.java)

            // Each refresh trigger calls this dialog's dismiss().
            disposables.add(viewModel.refreshTriggerFlowable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ this@DeliveryErrorDialogFragment.dismiss() }))

            return AlertDialog.Builder(this)
                    .setMessage(R.string.error_unknown_error_occured)
                    .setPositiveButton(android.R.string.ok
                    ) { dialog, i -> viewModel.refresh() }
                    .create()
        }
        throw IllegalStateException("Activity cannot be null")
    }

    override fun onDestroy() {
        // Subscriptions are cleared before super.onDestroy().
        disposables.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/**
 * Builds the dialog through the empty companion object, called as
 * DeliveryErrorDialogFragment.create().
 */
fun DeliveryErrorDialogFragment.Companion.create() = DeliveryErrorDialogFragment()
