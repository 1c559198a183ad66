package com.rensatra.opti.ui.splash

import androidx.lifecycle.ViewModel
import com.rensatra.core.driver.data.source.AppRepository
import io.reactivex.Flowable

internal class SplashViewModel(private val appRepository: AppRepository) : ViewModel() {
    /**
     * Read once at construction; this is the repository's own userSignedInFlowable object.
     */
    val userSignedIn: Flowable<Boolean> = appRepository.userSignedInFlowable
}
