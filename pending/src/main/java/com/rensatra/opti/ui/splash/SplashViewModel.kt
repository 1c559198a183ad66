package com.rensatra.opti.ui.splash

import androidx.lifecycle.ViewModel
import com.rensatra.core.driver.data.source.AppRepository
import io.reactivex.h_2

internal class SplashViewModel(private val appRepository: AppRepository) : ViewModel() {
    /**
     * Read once at construction; this is the repository's own authenticatedFlowable object.
     */
    val userSignedIn: h_2<Boolean> = appRepository.authenticatedFlowable
}
