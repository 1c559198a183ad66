/*
 * Feeds the shared SettingsViewModel's initialization model into the inherited bindModel, but only
 * while the fragment is resumed. onCreate injects dependencies and gets the view model with the
 * host activity as owner. onResume subscribes and onPause clears, so each resume starts a fresh
 * subscription and no updates are bound while paused.
 */
package com.rensatra.opti.ui.settings.main

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.rensatra.opti.App
import com.rensatra.opti.ui.common.InitializationFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class SettingsInitializationFragment : InitializationFragment() {
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: SettingsViewModel

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let { activity ->
            (activity.application as App).component.inject(this)

            viewModel =
                ViewModelProviders.of(activity, viewModelFactory)
                    .get(SettingsViewModel::class.java)
        }
    }

    override fun onResume() {
        super.onResume()

        disposables.add(
            viewModel.initializationUiModel
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    bindModel(it)
                }
        )
    }

    override fun onPause() {
        super.onPause()
        // Clearing here, rather than in onDestroy, pairs with the subscription made in onResume,
        // so no subscriptions pile up over repeated resumes.
        disposables.clear()
    }
}
