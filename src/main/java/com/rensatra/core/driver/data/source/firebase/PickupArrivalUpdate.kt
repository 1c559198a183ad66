package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Mode
import com.rensatra.core.driver.data.source.firebase.parser.buildLogMap
import io.reactivex.Completable
import io.reactivex.functions.Function
import java.util.Date

/**
 * Writes the log and, when the driver has arrived, marks the orders as arrived at the pickup
 * location, in one update.
 */
class PickupArrivalUpdate(private val source: FirebaseDataSource,
                          private val log: Mode,
                          private val arrived: Boolean,
                          private val orderIds: List<String>) : Function<DatabasePaths, Completable> {
    override fun apply(paths: DatabasePaths): Completable = source.buildLogMap(log).flatMapCompletable { logMap ->
        Completable.fromAction {
            val updates = hashMapOf<String, Any?>(paths.logPath(Date().time) to logMap)
            if (arrived) orderIds.forEach { updates[paths.orderDriverStatusPath(it)] = DriverStatus.ARRIVED_AT_PICKUP_LOCATION.code }
            source.reference.updateChildren(updates)
        }
    }
}
