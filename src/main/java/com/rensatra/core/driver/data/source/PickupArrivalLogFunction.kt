/*
 * Decides whether the driver has arrived at a pickup point and records that together with the log.
 * It measures the distance from the current location to the waypoint, and counts arrival only for
 * a non-negative distance within ARRIVAL_RADIUS_METRES and a speed below ARRIVAL_SPEED. It then
 * passes the log, the result and the order ids to PickupArrivalUpdate with freshly resolved paths.
 */
package com.rensatra.core.driver.data.source

import android.location.Location
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.Log
import com.rensatra.core.driver.data.source.extension.ARRIVAL_RADIUS_METRES
import com.rensatra.core.driver.data.source.extension.ARRIVAL_SPEED
import com.rensatra.core.driver.data.source.extension.distanceBetween
import com.rensatra.core.driver.data.source.firebase.PickupArrivalUpdate
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class PickupArrivalLogFunction(
				private val repository: AppRepository,
				private val location: Location,
				private val wayPointCoordinate: Coordinate,
				private val orderIds: List<String>
) : Function<Log, CompletableSource> {

	override fun apply(log: Log): CompletableSource =
					Coordinate(location.latitude, location.longitude)
									.distanceBetween(wayPointCoordinate)
									// Arrived when within 100 m of the pickup point and nearly standing still
									.map { distance -> distance.toDouble() >= 0.0 && distance.toDouble() <= ARRIVAL_RADIUS_METRES && location.speed < ARRIVAL_SPEED }
									.onErrorReturn { false }
									.flatMapCompletable { arrivedAtPickupLocation ->
										with(repository.firebaseRealtimeDatabaseService) {
											// A failed distance calculation counts as not arrived,
											// so the update is still written instead of the call
											// failing.
											pathsSingle().flatMapCompletable(
															PickupArrivalUpdate(this, log, arrivedAtPickupLocation, orderIds)
											)
										}
									}
}
