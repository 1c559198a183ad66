/*
 * Loads each listed order once and gathers the parsed DeliveryOrder objects into one list.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.source.firebase.parser.parseOrderSnapshot
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function

internal class OrdersLoader(private val dataSource: FirebaseDataSource,
                            private val orderIds: List<String>)
    : Function<DatabasePaths, Single<List<DeliveryOrder>>> {

    /**
     * Only the first value of each order is read. An empty orderIds list gives an empty list, and
     * one failed parse fails the whole result. The results come in the order they finish, which
     * need not match orderIds.
     */
    override fun apply(paths: DatabasePaths) =
        Observable.fromIterable(orderIds)
                .flatMapSingle { orderId ->
                    dataSource.reference.child(paths.orderPath(orderId)).observeValueEvent
                            .firstOrError()
                            .flatMap { parseOrderSnapshot(dataSource, it) }
                }
                .toList()
}
