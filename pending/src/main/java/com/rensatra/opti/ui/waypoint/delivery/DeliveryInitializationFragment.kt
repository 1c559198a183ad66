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

    override fun c(savedInstanceState: Bundle?) {
        super.c(savedInstanceState)

        // When r() returns null, nothing is injected and viewModel stays unset, so reading it in
        // j() throws.
        r()?.let {
            val application = it.application as App
            application.component.inject(this)
            // Scoped to what r() returns rather than this fragment, the same way both delivery
            // dialogs obtain their DeliveryViewModel.
            viewModel = ViewModelProviders.of(it, viewModelFactory).get(DeliveryViewModel::class.java)
        }
    }

    override fun j() {
        super.j()

        // Subscribed in j() and passed to disposables.b() in k(), so each j()/k() pair holds one
        // subscription.
        disposables.a(viewModel.uiModelsFlowable
                .a(AndroidSchedulers.mainThread())
                .c({ renderUiModel(it) }))

    }

    override fun k() {
        super.k()
        disposables.b()
    }

    override fun l() {
        super.l()
    }

    /**
     * Rendering
     */

    private fun renderUiModel(uiModel: InitializationUiModel) {
        bindModel(uiModel)
    }
}
