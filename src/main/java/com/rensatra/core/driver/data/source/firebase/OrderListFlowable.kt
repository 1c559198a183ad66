/*
 * Streams the driver's orders as whole lists. Each snapshot of ordersPath is split into its
 * children, each child is parsed by parseOrderSnapshot, and the parsed orders are gathered into
 * one list.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.source.firebase.parser.parseOrderSnapshot
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class OrderListFlowable(private val dataSource: FirebaseDataSource)
    : Function<DatabasePaths, Flowable<List<DeliveryOrder>>> {

    /**
     * Every change of the orders node parses all its children again and emits a new full list.
     */
    override fun apply(paths: DatabasePaths) =
        dataSource.reference.child(paths.ordersPath).observeValueEvent
                .flatMapSingle {
                    // flatMapSingle does not keep child order if the parsers finish
                    // asynchronously, and a single parse error fails the whole stream.
                    Observable.fromIterable(it.children)
                            .flatMapSingle { parseOrderSnapshot(dataSource, it) }
                            .toList()
                }
}
