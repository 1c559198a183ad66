/*
 * Builds the status list for unselected order ids: it waits for the first successful failure
 * status from the view model and assigns it to every unselected id. With no unselected ids it
 * emits an empty list immediately, without subscribing to that stream.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.DeliveryResult
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

class UnselectedOrdersHandler(private val viewModel: OrderListViewModel)
    :
    Function<List<String>, SingleSource<List<Pair<String, DeliveryResult>>>>
{
    override fun apply(
        unselectedOrderIds: List<String>
    ): SingleSource<List<Pair<String, DeliveryResult>>> {
        return if (
            unselectedOrderIds.isNotEmpty()
        ) {
            // Every unselected order gets the chosen failure status
            viewModel.selectedFailedStatusFlowable
                    .filter(HasSuccessfulUpdateDataFilter)
                    .map(DeliveryStatusExtractor)
                    .firstOrError()
                    .map(FailedStatusMapper(unselectedOrderIds))
        } else {
            // Nothing to mark as failed, so no status choice is awaited.
            Single.just(emptyList())
        }
    }
}
