package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import io.reactivex.SingleSource
import io.reactivex.functions.Function

class LoadSelectionFunction(private val viewModel: OrderListViewModel)
    :
    Function<Unit, SingleSource<Resource<Any?>>>
{
    override fun apply(
        t: Unit
    ): SingleSource<Resource<Any?>> {
        // Takes the first selection that passes HasSuccessfulSelectionDataFilter and ignores
        // later ones. If the flowable ends first, the Single fails with NoSuchElementException.
        return viewModel.processingSelectionFlowable
                .filter(
                        HasSuccessfulSelectionDataFilter
                )
                .map(
                        SelectionExtractor
                )
                .firstOrError()
                .flatMap(
                        OrderSelectionHandler(
                                viewModel
                        )
                )
    }
}
