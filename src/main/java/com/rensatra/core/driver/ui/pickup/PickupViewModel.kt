package com.rensatra.core.driver.ui.pickup

import androidx.lifecycle.ViewModel
import com.rensatra.core.driver.data.source.AuthDataSource

/**
 * The view model of the driver core's pickup fragment, built over the sign-in sources.
 */
class PickupViewModel(@Suppress("UNUSED_PARAMETER") authDataSource: AuthDataSource) : ViewModel()
