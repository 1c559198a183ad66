/*
 * Shows a single-choice list of failed delivery statuses and reports the chosen one to
 * DeliveryViewModel. onCreateDialog injects the fragment and subscribes to the view model's
 * refresh trigger, which dismisses the dialog. It also subscribes to the status load, which fills
 * FailureCauseAdapter, and then builds the AlertDialog. The adapter is the shared state: the row
 * listener writes selectedPosition and enables OK, and the OK listener reads it to push that row's
 * status into selectedFailedStatusSubject. Cancel, or OK with nothing chosen, calls refresh().
 * Both subscriptions stay active until onDestroy.
 */
package com.rensatra.opti.ui.waypoint.delivery.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.opti.App
import com.rensatra.opti.BaseDialogFragment
import com.rensatra.opti.R
import com.rensatra.opti.ui.waypoint.delivery.DeliveryViewModel
import com.rensatra.opti.ui.waypoint.delivery.models.FailedStatusUiModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import javax.inject.Inject

class DeliveryFailureCauseDialogFragment : BaseDialogFragment() {

    /**
     * Empty; it exists only so that the top-level create() extension can be called as
     * DeliveryFailureCauseDialogFragment.create().
     */
    companion object

    /**
     * Filled by the inject call inside onCreateDialog, so nothing may read it before that call has
     * run.
     */
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Also read by FailureCausePositiveClickListener through its fragment reference, so it must be
     * set before OK can be pressed.
     */
    private lateinit var viewModel: DeliveryViewModel
    /**
     * Holds both subscriptions made in onCreateDialog; clear() in onDestroy disposes them and
     * leaves the container usable.
     */
    private val disposables = CompositeDisposable()

    /**
     * Needs a non-null activity; otherwise no dialog is built and IllegalStateException is thrown.
     */
    override fun onCreateDialog(): Dialog {
        // run makes the activity the receiver, so inside the block this is the activity and the
        // fragment has to be named as this@DeliveryFailureCauseDialogFragment.
        activity?.run {

            (application as App).component.inject(this@DeliveryFailureCauseDialogFragment)
            // Scoped to the activity rather than to the fragment, so the dialog gets the same
            // DeliveryViewModel instance as the activity's other users of it.
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(DeliveryViewModel::class.java)

            // Each refresh trigger calls this dialog's dismiss(), whichever button led to it.
            disposables.add(viewModel.refreshTriggerFlowable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ this@DeliveryFailureCauseDialogFragment.dismiss() }))

            // Starts with no items and no selection; rows appear once the statuses load.
            val failureCauseAdapter = FailureCauseAdapter(this)

            // A Single emits once, so the load listener runs at most once per subscription and the
            // list is filled a single time.
            disposables.add(viewModel.deliveryStatusesSingle
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(FailureCauseLoadListener(failureCauseAdapter, this@DeliveryFailureCauseDialogFragment)))

            // setAdapter gets a null listener; row taps are handled by the list listener set below
            // instead.
            val alertDialog = AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_confirm_failure_cause)
                    .setAdapter(failureCauseAdapter, null)
                    .setPositiveButton(android.R.string.ok, FailureCausePositiveClickListener(failureCauseAdapter, this@DeliveryFailureCauseDialogFragment))
                    .setNegativeButton(android.R.string.cancel
                    ) { _, _ -> viewModel.refresh() }
                    .create()

            // Set after create(), when the list view exists; replacing the list's click handling
            // lets a tap mark the row without closing the dialog.
            alertDialog.listView.onItemClickListener = FailureCauseItemClickListener(alertDialog, failureCauseAdapter)

            return alertDialog
        }
        throw IllegalStateException("Activity cannot be null")
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fills the adapter when the statuses arrive; it reaches the buttons through the fragment's
     * dialog property, and the cast needs that dialog to be the AlertDialog built in
     * onCreateDialog.
     */
    private class FailureCauseLoadListener(private val adapter: FailureCauseAdapter,
                                           private val dialog: DeliveryFailureCauseDialogFragment) : Consumer<List<FailedStatusUiModel>> {
        override fun accept(statuses: List<FailedStatusUiModel>) {
            val alertDialog = dialog.dialog as AlertDialog

            // getButton can return null before the dialog is shown, hence ?.run; OK stays disabled
            // until a row is tapped.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)?.run {
                isEnabled = false
            }

            // The list is replaced, not merged; notifyDataSetChanged makes the list view call
            // getCount and getView again.
            adapter.items = statuses
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Tapping row 3 sets selectedPosition to 3 and redraws the visible rows, so only that row's
     * radio button ends up checked.
     */
    private class FailureCauseItemClickListener(private val dialog: AlertDialog,
                                                private val adapter: FailureCauseAdapter) : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Enabling OK here undoes the disable made when the statuses were loaded.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.run {
                isEnabled = true
            }

            adapter.selectedPosition = position
            adapter.notifyDataSetChanged()
        }
    }

    private class FailureCauseAdapter(private val context: android.content.Context) : BaseAdapter() {
        var items: List<FailedStatusUiModel> = emptyList()
        /**
         * null means no row chosen yet; otherwise an index into items.
         */
        var selectedPosition: Int? = null

        override fun getCount(): Int {
            return items.size
        }

        fun getItemAt(position: Int): FailedStatusUiModel {
            return items[position]
        }

        override fun getItem(position: Int): Any {
            return getItemAt(position)
        }

        override fun getItemId(position: Int): Long {
            // The id is the model's hashCode widened to Long, so equal models share an id.
            return getItemAt(position).run{hashCode().toLong()}
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            var view: View? = convertView

            // A recycled row is reused; a new one is inflated only when none is given.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_delivery_failure_cause, parent, false)
            }

            val status = getItemAt(position)

            // The !! cannot fail here, because view is either the recycled row or was just
            // inflated.
            val radioButton: RadioButton = view!!.findViewById(R.id.radioButton)
            // Checked state is reset on every bind because recycled rows keep their old state.
            radioButton.isChecked = position == selectedPosition

            val titleTextView: TextView = view.findViewById(R.id.titleTextView)
            val descriptionTextView: TextView = view.findViewById(R.id.descriptionTextView)
            titleTextView.setText(status.titleResId)
            descriptionTextView.setText(status.descriptionResId)

            return view
        }
    }

    /**
     * Example: with selectedPosition 2, items[2].status goes to selectedFailedStatusSubject; with
     * null, refresh() runs instead.
     */
    private class FailureCausePositiveClickListener(private val adapter: FailureCauseAdapter,
                                                    private val dialog: DeliveryFailureCauseDialogFragment) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, i: Int) {
            // With no row chosen, OK asks for a refresh instead of publishing a status.
            adapter.selectedPosition?.let {
                val selectedUiModel = adapter.getItemAt(it)
                dialog.viewModel.selectedFailedStatusSubject.onNext(selectedUiModel.status)
            } ?: dialog.viewModel.refresh()
        }
    }
}

/**
 * Returns a new fragment with no arguments set; the caller still has to show it.
 */
fun DeliveryFailureCauseDialogFragment.Companion.create() = DeliveryFailureCauseDialogFragment()
