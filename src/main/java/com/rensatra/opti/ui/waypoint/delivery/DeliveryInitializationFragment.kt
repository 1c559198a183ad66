package com.rensatra.opti.ui.waypoint.delivery

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.opti.App
import com.rensatra.opti.ui.common.InitializationFragment
import com.rensatra.opti.ui.common.InitializationUiModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class DeliveryInitializationFragment : InitializationFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: DeliveryViewModel
    private val disposables = CompositeDisposable()

    /**
     * Initialization related methods
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When activity is null, nothing is injected and viewModel stays unset, so reading it in
        // onStart() throws.
        activity?.let {
            val application = it.application as App
            application.component.inject(this)
            // Scoped to the activity rather than this fragment, the same way both delivery
            // dialogs obtain their DeliveryViewModel.
            viewModel = ViewModelProviders.of(it, viewModelFactory).get(DeliveryViewModel::class.java)
        }
    }

    override fun onStart() {
        super.onStart()

        // Subscribed in onStart() and cleared in onStop(), so each onStart()/onStop() pair holds one
        // subscription.
        disposables.add(viewModel.uiModelsFlowable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ renderUiModel(it) }))

    }

    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Rendering
     */

    private fun renderUiModel(uiModel: InitializationUiModel) {
        bindModel(uiModel)
    }
}
