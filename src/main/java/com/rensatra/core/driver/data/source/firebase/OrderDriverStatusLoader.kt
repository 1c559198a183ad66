/*
 * Watches one order's driver-status node and parses each snapshot into a DriverStatus.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.source.firebase.parser.DriverStatusReader
import com.rensatra.core.driver.data.delivery.DeliveryOrder
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function

internal class OrderDriverStatusLoader(private val dataSource: FirebaseDataSource, private val orderId: String)
    : Function<DatabasePaths, Flowable<DeliveryOrder.DriverStatus>> {

    /**
     * Each new snapshot starts its own DriverStatusReader Single. An error from any reader ends
     * the whole Flowable.
     */
    override fun apply(paths: DatabasePaths) =
        dataSource.reference.child(paths.orderDriverStatusPath(orderId)).observeValueEvent
                .flatMapSingle { Single.create(DriverStatusReader(it)) }
}
