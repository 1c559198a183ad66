package com.rensatra.core.driver.data.source.os

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.rensatra.core.driver.data.delivery.Resource
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject

/**
 * Permission access data source for performing permission grant checks for this application.
 *
 * @constructor Creates a new PermissionChecks object
 */
class PermissionChecks(private val application: Application) {
    /**
     * Provider triggers permission request calls for location.
     */
    val locationRequests = PublishSubject.create<Boolean>()

    /**
     * Data flow containing the permission grant state for location.
     */
    val accessFineLocationPermission: Flowable<Resource<Unit>> =
            // forward all requests received up stream, and ensure that we are supplying one
            //  request before we even begin listening
            //
            // This will cause re-checks on each presentation of this stream.
            this.locationRequests.toFlowable(BackpressureStrategy.MISSING)
                    .startWith(true)
                    // for each request we receive, check if we have already been granted that
                    //  permission. We will need to "refresh" this check each time.
                    //
                    // For any new data that comes through, we will "cancel" the previous flow that
                    //  takes place in the "done" step.
                    .switchMap {

                        // check if permission has been granted
                        return@switchMap Completable.create { emitter ->
                            // check if the permission has been cleared via frameworks
                            if (ContextCompat.checkSelfPermission(
                                            this.application,
                                            Manifest.permission.ACCESS_FINE_LOCATION) ==
                                    PackageManager.PERMISSION_GRANTED) {

                                // permitted, signal completion
                                emitter.onComplete()
                            } else {
                                // permission not granted, signal failure
                                emitter.onError(
                                        IllegalStateException(
                                                "Location permission not granted"))
                            }
                        }
                                .andThen(Flowable.just(Resource.success<Unit>()))
                                .onErrorReturn { throwable -> Resource.error(throwable) }
                                .startWith(Resource.loading())
                    }

    /**
     * Provider triggers permission request calls for calling another phone.
     */
    val callPhoneRequests = PublishSubject.create<Boolean>()

    /**
     * Data flow containing the permission grant state for calling another phone.
     */
    val callPhonePermission: Flowable<Resource<Unit>> =
            // forward all requests received up stream
            //
            // This will cause re-checks on each presentation of this stream.
            this.callPhoneRequests.toFlowable(BackpressureStrategy.MISSING)
                    .startWith(true)
                    // for each request we receive, check if we have already been granted that
                    //  permission. We will need to "refresh" this check each time.
                    //
                    // For any new data that comes through, we will "cancel" the previous flow that
                    //  takes place in the "done" step.
                    .switchMap {

                        // check if permission has been granted
                        return@switchMap Completable.create { emitter ->
                            // check if the permission has been cleared via frameworks
                            if (ContextCompat.checkSelfPermission(
                                            this.application,
                                            Manifest.permission.CALL_PHONE) ==
                                    PackageManager.PERMISSION_GRANTED) {

                                // permitted, signal completion
                                emitter.onComplete()
                            } else {
                                // permission not granted, signal failure
                                emitter.onError(
                                        IllegalStateException(
                                                "Call phone permission not granted"))
                            }
                        }
                                .andThen(Flowable.just(Resource.success<Unit>()))
                                .onErrorReturn { throwable -> Resource.error(throwable) }
                                .startWith(Resource.loading())
                    }

    /**
     * Provider triggers permission request calls for camera.
     */
    val cameraRequests = PublishSubject.create<Unit>()

    /**
     * Data flow containing the permission grant state for camera.
     */
    val cameraPermission: Flowable<Resource<Unit>> =
            // forward all requests received up stream
            //
            // This will cause re-checks on each presentation of this stream.
            this.cameraRequests.toFlowable(BackpressureStrategy.MISSING)
                    .startWith(Unit)
                    // for each request we receive, check if we have already been granted that
                    //  permission. We will need to "refresh" this check each time.
                    //
                    // For any new data that comes through, we will "cancel" the previous flow that
                    //  takes place in the "done" step.
                    .switchMap {

                        // check if permission has been granted
                        return@switchMap Completable.create { emitter ->
                            // check if the permission has been cleared via frameworks
                            if (ContextCompat.checkSelfPermission(
                                            this.application,
                                            Manifest.permission.CAMERA) ==
                                    PackageManager.PERMISSION_GRANTED) {

                                // permitted, signal completion
                                emitter.onComplete()
                            } else {
                                // permission not granted, signal failure
                                emitter.onError(
                                        IllegalStateException("Camera permission not granted"))
                            }
                        }
                                .andThen(Flowable.just(Resource.success<Unit>()))
                                .onErrorReturn { throwable -> Resource.error(throwable) }
                                .startWith(Resource.loading())
                    }
}
