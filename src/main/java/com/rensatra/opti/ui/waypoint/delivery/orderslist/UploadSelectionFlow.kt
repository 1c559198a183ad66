package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.opti.ui.waypoint.delivery.orderslist.builders.photoFileUriSingle
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Ignores its Unit input and fetches the photo file Uri; a failure becomes an error Resource rather
 * than failing the Single.
 */
class UploadSelectionFlow(private val viewModel: OrderListViewModel)
    :
    Function<Unit, SingleSource<Resource<Any?>>>
{
    override fun apply(
        t: Unit
    ): SingleSource<Resource<Any?>> {
        return viewModel.photoFileUriSingle()
                .map(UploadUriMapper)
                .onErrorReturn(UploadErrorMapper)
    }
}
