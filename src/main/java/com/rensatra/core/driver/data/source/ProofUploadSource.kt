/*
 * Schedules background verification of a delivery proof. On subscription it packs the proof uri,
 * the delivery location id and the coordinate into WorkManager input data, enqueues a one-time
 * LocationVerifierWorker that waits for a connected network, and completes. Completion only means
 * that the work was enqueued, and any exception while building or enqueuing goes to the emitter as
 * an error.
 */
package com.rensatra.core.driver.data.source

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.workers.LocationVerifierWorker
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

class ProofUploadSource constructor(
				private val proofUri: String,
				private val deliveryLocationId: String,
				private val coordinate: Coordinate?
) : CompletableOnSubscribe {

	override fun subscribe(emitter: CompletableEmitter) {

		try {

			val inputData: Data = with(
					listOf(
							"key_uri" to proofUri,
							"key_delivery_location_id" to deliveryLocationId,
							"key_coordinate_latitude" to coordinate?.lat,
							"key_coordinate_longitude" to coordinate?.lng
					)
			) {
				// fold puts each key-value pair into one Data.Builder; with a null coordinate,
				// null is passed for both coordinate keys.
				fold(
						Data.Builder()

				) { acc, value ->
					with(value) { acc.put(first, second) }
				}
			}.build()

			val locationVerificationWorkRequest =
							OneTimeWorkRequestBuilder<LocationVerifierWorker>()
											.setConstraints(
															Constraints
																			.Builder()
																			.setRequiredNetworkType(NetworkType.CONNECTED)
																			.build()
											)
											.setInputData(inputData)
											.build()

			WorkManager.getInstance()
							.enqueue(locationVerificationWorkRequest)

			emitter.onComplete()
		} catch (e: Exception) {
			emitter.onError(e)
		}
	}

}
