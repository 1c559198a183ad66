package com.rensatra.opti.ui.waypoint.pickup

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.opti.App
import com.rensatra.opti.ui.common.InitializationFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject

class PickupInitializationFragment : InitializationFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: PickupInitializationViewModel

    private val disposables = CompositeDisposable()

    /**
     * viewModel is assigned only when an activity is attached here; onStart reads it, so it must run
     * after this has set it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            (it.application as App)
                .component
                .inject(this)
            // Scoped to the activity, so fragments of the same activity share one instance and it
            // outlives this fragment's view.
            viewModel = ViewModelProviders.of(it, viewModelFactory)
                .get(PickupInitializationViewModel::class.java)
        }
    }

    override fun onStart() {
        super.onStart()
        // bindModel runs on the main thread whatever thread the model was emitted on.
        disposables += viewModel.initializationUiModelFlowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::bindModel)
    }

    override fun onStop() {
        super.onStop()
        // clear() rather than dispose() keeps the container usable, so a later onStart can add a new
        // subscription.
        disposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
