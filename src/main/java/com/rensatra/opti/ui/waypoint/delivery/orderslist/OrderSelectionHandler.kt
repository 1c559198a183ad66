/*
 * Decides what follows an order selection. With nothing selected it emits an idle Resource at
 * once; with every order selected it fetches the photo Uri directly; with some unselected it first
 * waits for a successful failure-status choice, then fetches the Uri through UploadSelectionFlow.
 * Uri fetch errors become error Resources.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.opti.ui.waypoint.delivery.orderslist.builders.photoFileUriSingle
import com.rensatra.opti.ui.waypoint.delivery.orderslist.model.DeliveryOrderListSelection
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

class OrderSelectionHandler(private val viewModel: OrderListViewModel)
    :
    Function<DeliveryOrderListSelection, SingleSource<Resource<Any?>>>
{
    override fun apply(
        t: DeliveryOrderListSelection
    ): SingleSource<Resource<Any?>> {
        return if (
            t.selectedOrderIds.isNotEmpty()
        ) {
            if (
                t.unselectedOrderIds.isEmpty()
            ) {
                // onErrorReturn keeps a Uri failure inside the Single as Resource.error instead of
                // failing it.
                viewModel.photoFileUriSingle()
                        .map(UploadUriMapper)
                        .onErrorReturn(UnselectedErrorMapper)
            } else {
                // Some orders are unselected: wait for a failure status before uploading
                viewModel.selectedFailedStatusFlowable
                        .filter(IsSuccessfulWithDataFilter)
                        .map(ToUnitMapper)
                        .firstOrError()
                        .flatMap(UploadSelectionFlow(viewModel))
            }
        } else {
            // An empty selection never subscribes to the photo or status streams.
            Single.just(
                    Resource.idle()
            )
        }
    }
}
