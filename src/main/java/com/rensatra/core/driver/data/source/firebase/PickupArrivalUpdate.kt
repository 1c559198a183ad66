/*
 * Turns a driver's pickup-arrival event into one multi-path write that holds a log entry and a
 * driver status for every listed order. buildLogMap first converts the log to a map. Only after
 * that is the update map built and sent.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Log
import com.rensatra.core.driver.data.source.firebase.parser.buildLogMap
import io.reactivex.Completable
import io.reactivex.functions.Function
import java.util.Date

/**
 * Writes the log and moves the accepted orders on, in one update: arrived at the pickup location
 * when the driver stands there, else driving to it.
 */
class PickupArrivalUpdate(private val source: FirebaseDataSource,
                          private val log: Log,
                          private val arrived: Boolean,
                          private val orderIds: List<String>) : Function<DatabasePaths, Completable> {
    override fun apply(paths: DatabasePaths): Completable = source.buildLogMap(log).flatMapCompletable { logMap ->
        Completable.fromAction {
            val updates = hashMapOf<String, Any?>(paths.logPath(Date().time) to logMap)
            val status = if (arrived) DriverStatus.ARRIVED_AT_PICKUP_LOCATION else DriverStatus.DRIVING_TO_PICKUP_LOCATION
            // Each order id adds one status entry, so an empty list writes only the log. Duplicate
            // ids collapse into a single map key.
            orderIds.forEach { updates[paths.orderDriverStatusPath(it)] = status.code }
            source.reference.updateChildren(updates)
        }
    }
}
