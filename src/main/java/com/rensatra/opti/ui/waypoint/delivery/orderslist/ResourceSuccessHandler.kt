/*
 * Continues only after a successful resource: it then waits for the first successful waypoint from
 * the view model and hands off to LoadSelectionFunction, which in turn waits for the selection.
 * Any non-SUCCESS status, ERROR included, short-circuits to an idle Resource.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

class ResourceSuccessHandler(private val viewModel: OrderListViewModel)
    :
    Function<Resource<Any?>, SingleSource<Resource<Any?>>>
{
    override fun apply(
        t: Resource<Any?>
    ): SingleSource<Resource<Any?>> {
        return if (
            t.status == Status.SUCCESS
        ) {
            // Waits for the first waypoint passing HasSuccessfulDataFilter, then loads the
            // selection. A flowable that ends without a match fails the Single.
            viewModel.processingWayPointFlowable
                    .filter(
                            HasSuccessfulDataFilter
                    )
                    .map(
                            ToUnitFromResourceMapper
                    )
                    .firstOrError()
                    .flatMap(
                            LoadSelectionFunction(
                                    viewModel
                            )
                    )
        } else {
            // Returning idle rather than an error means downstream sees no failure for a failed
            // input.
            Single.just(
                    Resource.idle()
            )
        }
    }
}
