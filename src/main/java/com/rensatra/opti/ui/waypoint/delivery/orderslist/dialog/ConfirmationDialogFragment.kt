/*
 * Asks the courier for a delivery code and reports the outcome to the activity's shared
 * OrderListViewModel. The dialog is built in onCreateDialog, and both buttons get their real click
 * handlers in onStart. The typed text is compared with the code passed in the fragment arguments.
 * A match posts true and closes the dialog, while the deliver-without-code button posts false and
 * closes it. A mismatch does nothing, so the dialog stays open for another try.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.opti.App
import com.rensatra.opti.BaseDialogFragment
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypoint.delivery.orderslist.OrderListViewModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class ConfirmationDialogFragment : BaseDialogFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: OrderListViewModel

    private val disposables = CompositeDisposable()

    override fun onCreateDialog(): Dialog {

        // Injection must run first, because viewModelFactory is used on the next lines and throws
        // if it is not yet set.
        return activity?.let {
            (it.application as App).component.inject(this)

            // Scoping the provider to the activity gives this dialog the same OrderListViewModel
            // instance the activity's other screens use, so posted results reach them.
            val viewModelProvider = ViewModelProviders.of(it, viewModelFactory)
            viewModel = viewModelProvider.get(OrderListViewModel::class.java)

            val dialogView = it.layoutInflater.inflate(R.layout.dialog_confirmation_code, null)
            // The listeners are null here because a builder-set listener would close the dialog on
            // every click. The real handlers are attached in onStart, once the dialog is shown and
            // getButton no longer returns null.
            var alertDialogBuilder = AlertDialog.Builder(it)
                    .setMessage(R.string.dialog_confirm_delivery_code_message)
                    .setView(dialogView)
                    .setPositiveButton(R.string.dialog_confirm_delivery_code_submit, null)
                    .setNegativeButton(R.string.dialog_confirm_delivery_code_deliver_wo_code, null)

            alertDialogBuilder.create()
        } ?: throw IllegalStateException("Activity cannot be null")

    }

    override fun onStart() {
        super.onStart()

        val alertDialog = dialog as? AlertDialog
        val codeTextView = alertDialog?.findViewById<EditText>(R.id.codeTextView)
        val otp = arguments?.getString(ARGUMENT_OTP)
        val confirmButton = alertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)
        confirmButton?.setOnClickListener {
            // An exact string comparison: with otp "4821", typing "4821" matches, while "4821 " or
            // "482" leaves the dialog open.
            val codeMatches = otp == codeTextView?.text.toString()
            if (codeMatches) {
                viewModel.postVerificationResult(true)
                dialog?.dismiss()
            }
        }
        val deliveredWithoutCodeButton = alertDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)
        deliveredWithoutCodeButton?.setOnClickListener {
            viewModel.postVerificationResult(false)
            dialog?.dismiss()
        }

    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        /**
         * Argument key under which callers pass the expected code.
         */
        const val ARGUMENT_OTP = "argument_otp"
    }

}
