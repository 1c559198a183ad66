/*
 * Maps a pickup confirmation log to a Completable that resolves the database paths and hands the
 * log, the picked order ids and the waypoint ids to PickupUpdate.
 */
package com.rensatra.core.driver.data.source

import com.rensatra.core.driver.data.delivery.Log
import com.rensatra.core.driver.data.source.firebase.PickupUpdate
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class PickupLogFunction(
				private val repository: AppRepository,
				private val wayPointIds: List<String>,
				private val wayPointPickedOrderIds: List<String>
) : Function<Log, CompletableSource> {

	override fun apply(log: Log): CompletableSource =
					with(repository.firebaseRealtimeDatabaseService) {
						pathsSingle().flatMapCompletable(
										PickupUpdate(this, log, wayPointPickedOrderIds, wayPointIds)
						)
					}
}
