/*
 * Holds only the injected view-model factory; reading viewModelFactory before injection throws
 * UninitializedPropertyAccessException.
 */
package com.rensatra.core.driver.ui.pickup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * The driver core's pickup fragment; CoreComponent gives it the view model factory.
 */
class PickupFragment : Fragment() {
    lateinit var viewModelFactory: ViewModelProvider.Factory
}
