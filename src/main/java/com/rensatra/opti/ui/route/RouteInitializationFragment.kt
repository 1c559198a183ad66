/*
 * Shows route initialization state. In onCreate it injects its factory through the App component
 * and gets the RouteViewModel scoped to the host activity, so it shares that instance with
 * anything else using the same activity. From onStart to onStop it observes initializationUiModels
 * on the main thread and hands each model to bindModel.
 */
package com.rensatra.opti.ui.route

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.opti.App
import com.rensatra.opti.ui.common.InitializationFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class RouteInitializationFragment : InitializationFragment() {
    private lateinit var routeViewModel: RouteViewModel
    private val disposables = CompositeDisposable()

    /**
     * Assigned by the inject call in onCreate, which must run before ViewModelProviders.of reads
     * it.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // routeViewModel is set only when an activity is attached here. onStart reads it without
        // checking.
        activity?.let { activity ->
            (activity.application as App).component.inject(this)
            routeViewModel = ViewModelProviders.of(activity, viewModelFactory).get(RouteViewModel::class.java)
        }
    }

    override fun onStart() {
        super.onStart()
        disposables.add(routeViewModel.initializationUiModels
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { uiModel ->
                    bindModel(uiModel)
                })
    }

    override fun onStop() {
        super.onStop()
        // clear, unlike dispose, leaves the composite usable, so the next onStart can subscribe
        // again.
        disposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
