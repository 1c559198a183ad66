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
     * Needs a non-null r(); otherwise IllegalStateException is thrown.
     */
    override fun i(): Dialog {
        r()?.run {

            (application as App).component.inject(this@DeliveryErrorDialogFragment)
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(DeliveryViewModel::class.java)

            // Each refresh trigger calls this dialog's c().
            disposables.a(viewModel.refreshTriggerFlowable
                    .a(AndroidSchedulers.mainThread())
                    .c({ this@DeliveryErrorDialogFragment.c() }))

            return AlertDialog.Builder(this)
                    .setMessage(R.string.error_unknown_error_occured)
                    .setPositiveButton(android.R.string.ok
                    ) { dialog, i -> viewModel.refresh() }
                    .create()
        }
        throw IllegalStateException("Activity cannot be null")
    }

    override fun B() {
        // Subscriptions go to disposables.b() before super.B().
        disposables.b()
        super.B()
    }

    override fun l() {
        super.l()
    }
}
