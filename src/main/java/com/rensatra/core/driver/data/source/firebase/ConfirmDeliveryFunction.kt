/*
 * Captures one delivery's statuses, logs, OTP flag and waypoint id, so the database write can run
 * once the driver's DatabasePaths are known.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.DeliveryResult
import com.rensatra.core.driver.data.delivery.Log
import io.reactivex.Completable
import io.reactivex.functions.Function

/**
 * Writes a delivery confirmation (statuses, completion time, OTP flag, logs, waypoint removed)
 * for the paths it is applied to.
 */
class ConfirmDeliveryFunction(val source: FirebaseDataSource,
                              private val wayPointOrderDeliveryStatuses: List<Pair<String, DeliveryResult>>,
                              private val logs: List<Log>,
                              private val otpConfirmed: Boolean?,
                              private val wayPointId: String) : Function<DatabasePaths, Completable> {
    /**
     * Forwards everything unchanged, including a null otpConfirmed, with the paths first. Timing
     * and failures are those of confirmDelivery.
     */
    override fun apply(paths: DatabasePaths): Completable =
            source.confirmDelivery(paths, wayPointOrderDeliveryStatuses, logs, otpConfirmed, wayPointId)
}
