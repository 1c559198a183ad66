/*
 * Describes how callers get a foreground-service notification to post and trigger each event
 * notification as a Completable.
 */
package com.rensatra.core.driver.data.source.os.notification

import android.app.Notification

import io.reactivex.Completable
import io.reactivex.Single

interface NotificationPublisher {
    fun foregroundServiceNotification(): Single<Pair<NotificationType, Notification>>
    fun notifyNewOrders(): Completable
    fun notifyOrdersReady(): Completable
    fun notifyDeviceUnavailable(): Completable
    fun notifyWaypointChanged(): Completable
}
