/*
 * Shows the pickup order list from one stream of UI models. Once the activity exists,
 * onActivityCreated injects dependencies and gets the PickupOrderListViewModel scoped to the
 * activity. It then sets up the RecyclerView and subscribes to orderListUiFlowable. Each emitted
 * model is applied on the main thread to the list, the loading bar and the error group. The layout
 * must already be inflated by onCreateView, since the synthetic view references read from it. The
 * subscription is cleared in onDestroyView, so no model reaches a destroyed view.
 */
package com.rensatra.opti.ui.waypoint.pickup.orderslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.rensatra.core.driver.extensions.setVisible
import com.rensatra.opti.App
import com.rensatra.opti.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_order_list.*

class OrderListFragment : Fragment() {

    // Set by the App component inside onActivityCreated; reading it earlier throws
    // UninitializedPropertyAccessException.
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    // Keyed on the activity rather than this fragment, so the dialogs in this package that ask the
    // same activity get this same instance.
    private lateinit var viewModel: PickupOrderListViewModel
    // Holds only the UI stream subscription; clear() in onDestroyView keeps it usable for a new
    // subscription if the view is created again.
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_order_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val adapter: PickupOrderListAdapter
        // With no activity, nothing is injected or subscribed and the list stays empty.
        activity?.let {
            (it.application as App).component.inject(this)
            viewModel = ViewModelProviders.of(it, viewModelFactory)[PickupOrderListViewModel::class.java]

            // setup recycler view
            recyclerView.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(it)
            recyclerView.layoutManager = layoutManager
            recyclerView.addItemDecoration(DividerItemDecoration(it, layoutManager.orientation))
            adapter = PickupOrderListAdapter()
            recyclerView.adapter = adapter

            // Every emission replaces the whole item list and redraws all rows through
            // notifyDataSetChanged, with no diffing.
            disposables.add(viewModel.orderListUiFlowable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {uiModel ->
                    // update recycler view
                    recyclerView.setVisible(uiModel.orderListVisible)
                    adapter.items = uiModel.orderList
                    adapter.notifyDataSetChanged()

                    loadingBar.setVisible(uiModel.loadingVisible)

                    // update error group
                    errorGroup.setVisible(uiModel.errorVisible)
                    errorTitleTextView.text = uiModel.errorTitleText
                    errorButton.text = uiModel.errorButtonText
                    // A fresh listener is set on every emission, so the button always runs the
                    // action of the latest model.
                    errorButton.setOnClickListener {
                        uiModel.errorButtonAction.invoke()
                    }
                })
        }
    }

    override fun onDestroyView() {
        // The adapter is detached and the subscription cleared before super, so later emissions
        // cannot touch the released views.
        recyclerView.adapter = null
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = OrderListFragment()
    }
}
