/*
 * Shows the order list, driven entirely by the uiModelFlowable of the view model it shares with
 * its hosting activity. Once the activity exists, it injects dependencies, sets up the
 * RecyclerView with a vertical layout, dividers and an OrderListAdapter, and then subscribes. Each
 * UI model emission sets the visibility of the list, the loading bar and the error group, fills
 * the error texts and button action, and replaces the adapter items wholesale. onDestroyView
 * detaches the adapter and clears the subscriptions, so a newly created view starts over from this
 * setup.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.core.driver.extensions.setVisible
import com.rensatra.opti.App
import com.rensatra.opti.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class OrderListFragment : Fragment() {

    companion object

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: OrderListViewModel

    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_list, container, false)
    }

    /**
     * Setup happens here because it needs both the activity, for the component and the view model
     * scope, and the inflated view. activity?.apply skips all of it if no activity is attached.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.apply {
            (application as App).component.inject(this@OrderListFragment)

            // Inside apply, this is the activity, so the view model is the same instance
            // DeliveryOrderListActivity uses.
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(OrderListViewModel::class.java)

            // Declares that the adapter's contents do not change the RecyclerView's own size, so
            // updates need no relayout of the list itself.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)

            val layoutManager = LinearLayoutManager(this)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

            val dividerItemDecoration = DividerItemDecoration(this, layoutManager.orientation)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)

            val adapter = OrderListAdapter()
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

            disposables.add(viewModel.uiModelFlowable.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requireView().findViewById<View>(R.id.recyclerView).setVisible(it.orderListVisible)
                    adapter.items = it.orderList
                    // Full refresh on every emission with no diffing, so every visible row rebinds
                    // and each holder resubscribes to its item's checkbox stream.
                    adapter.notifyDataSetChanged()

                    requireView().findViewById<ProgressBar>(R.id.loadingBar).setVisible(it.loadingVisible)
                    requireView().findViewById<Group>(R.id.errorGroup).setVisible(it.errorVisible)
                    requireView().findViewById<TextView>(R.id.errorTitleTextView).text = it.errorTitleText
                    requireView().findViewById<Button>(R.id.errorButton).text = it.errorButtonText
                    // The listener is replaced on each emission so that the button always invokes
                    // the latest model's errorButtonAction.
                    requireView().findViewById<Button>(R.id.errorButton).setOnClickListener { _ ->
                        it.errorButtonAction.invoke()
                    }
                })
        }
    }

    override fun onDestroyView() {
        // Releases the adapter from the RecyclerView, which is discarded with this view.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = null
        // Clearing before super stops further emissions from calling requireView on a view that is
        // being destroyed.
        disposables.clear()
        super.onDestroyView()
    }
}
