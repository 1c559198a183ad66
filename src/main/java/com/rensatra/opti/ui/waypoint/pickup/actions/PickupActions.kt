package com.rensatra.opti.ui.waypoint.pickup.actions

import android.net.Uri
import com.rensatra.opti.ui.waypoint.pickup.PickupInitializationViewModel

class PickupActions {

    /**
     * Carries no payload, so Unit is passed on each invocation.
     */
    internal class PickupAction(private val viewModel: PickupInitializationViewModel) : () -> Unit {
        override fun invoke() {
            viewModel.pickupActionSubject.onNext(Unit)
        }
    }

    /**
     * The uri is fixed at construction, so every invocation passes phoneCallViewModel the same value.
     */
    internal class OpenUriAction(private val viewModel: PickupInitializationViewModel, private val uri: Uri) : () -> Unit {
        override fun invoke() {
            viewModel.phoneCallViewModel.startPhoneCall(uri)
        }
    }
}
