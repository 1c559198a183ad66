/*
 * Feeds the initialization state of the waypoint list into bindModel, inherited from
 * InitializationFragment. The view model is looked up with the host activity as scope, so it is
 * the same instance WayPointListActivity uses. Subscribing in onStart and clearing in onStop means
 * updates arrive only while the fragment is started.
 */
package com.rensatra.opti.ui.waypointlist

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.opti.App
import com.rensatra.opti.ui.common.InitializationFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class WayPointListInitializationFragment : InitializationFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: WayPointListViewModel
    private val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection and the view model lookup run only when the fragment has a host activity.
        activity?.let { fragmentActivity: FragmentActivity ->

            (fragmentActivity.application as App).component.inject(this@WayPointListInitializationFragment)

            viewModel = ViewModelProviders.of(fragmentActivity, viewModelFactory)
                .get(WayPointListViewModel::class.java)

        }
    }

    override fun onStart() {
        super.onStart()

        disposables.add(
            viewModel.initializationUiModelFlowable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { bindModel(it) }
        )
    }

    override fun onStop() {
        super.onStop()
        // clear rather than dispose keeps the CompositeDisposable usable, so the next onStart can
        // add a fresh subscription.
        disposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
