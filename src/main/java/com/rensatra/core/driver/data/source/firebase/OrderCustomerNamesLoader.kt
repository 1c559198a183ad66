/*
 * Reads the customer name of each given order once and gathers the names into one list.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.source.firebase.parser.OrderCustomerNameReader
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function

internal class OrderCustomerNamesLoader(private val dataSource: FirebaseDataSource,
                                        private val orderIds: List<String>)
    : Function<DatabasePaths, Single<List<String>>> {

    /**
     * An empty orderIds list gives an empty list. If any one read or parse fails, the whole Single
     * fails. flatMapSingle collects names in the order the reads finish, so that order need not
     * match orderIds.
     */
    override fun apply(paths: DatabasePaths) =
        Observable.fromIterable(orderIds)
                .flatMapSingle { orderId ->
                    dataSource.reference.child(paths.orderPath(orderId) + "/customerName").observeValueEvent
                            .firstOrError()
                            .flatMap { Single.create(OrderCustomerNameReader(it)) }
                }
                .toList()
}
