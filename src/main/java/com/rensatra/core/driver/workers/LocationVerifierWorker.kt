/*
 * Runs as a synchronous WorkManager Worker. It injects itself and reads the photo uri, the
 * location id and an optional coordinate from its input data. It then uploads the photo, writes
 * the verification and blocks until both finish. Whether that chain throws decides between success
 * and retry.
 */
package com.rensatra.core.driver.workers

import android.content.Context
import android.net.Uri
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.data.source.firebase.LocationVerificationUpdate
import com.rensatra.core.driver.data.source.firebase.StorageSource
import com.rensatra.core.driver.di.CoreComponentProvider
import io.reactivex.Completable

/**
 * Uploads a delivery's proof photo, then records it, with where it was taken, as the delivery
 * location's verification. Enqueued by ProofUploadSource; a failure is retried later.
 */
class LocationVerifierWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {

    lateinit var appRepository: AppRepository

    override fun doWork(): Result {
        (applicationContext as CoreComponentProvider).component().injectLocationVerifierWorker(this)
        val uri = Uri.parse(inputData.getString("key_uri"))
        val locationId = inputData.getString("key_delivery_location_id")
        // Both values are read from the raw key map and cast. If either one is missing, the
        // coordinate is null and LocationVerificationUpdate clears the stored one.
        val latitude = inputData.keyValueMap["key_coordinate_latitude"] as Double?
        val longitude = inputData.keyValueMap["key_coordinate_longitude"] as Double?
        val coordinate = if (latitude != null && longitude != null) Coordinate(latitude, longitude) else null
        return try {
            Completable.create(StorageSource.ImageUploader(uri))
                    .andThen(with(appRepository.firebaseRealtimeDatabaseService) {
                        // A missing location id, or a uri with no last path segment, throws here
                        // and so also ends in a retry.
                        pathsSingle().flatMapCompletable(LocationVerificationUpdate(this, coordinate, uri.lastPathSegment!!, locationId!!))
                    })
                    .blockingAwait()
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
