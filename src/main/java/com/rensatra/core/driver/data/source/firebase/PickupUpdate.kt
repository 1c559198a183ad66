/*
 * Fits a pickup confirmation to the paths-function form the other updates use. It captures the
 * log, the orders and the waypoints, and apply() hands them, together with the paths, to
 * FirebaseDataSource.confirmPickup, which does the write.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Log
import io.reactivex.Completable
import io.reactivex.functions.Function

/**
 * Writes a pickup confirmation (statuses, pickup time, log, waypoints removed) for the paths it is
 * applied to.
 */
class PickupUpdate(private val source: FirebaseDataSource,
                   private val log: Log,
                   private val orderIds: List<String>,
                   private val wayPointIds: List<String>) : Function<DatabasePaths, Completable> {
    override fun apply(paths: DatabasePaths): Completable = source.confirmPickup(paths, log, orderIds, wayPointIds)
}
