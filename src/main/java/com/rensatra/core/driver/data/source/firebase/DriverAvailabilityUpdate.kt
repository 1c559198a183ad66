/*
 * Updates a driver's availability, token and device guid in one multi-path write when the returned
 * Completable is subscribed.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.source.firebase.json.JSONGuid
import io.reactivex.Completable
import io.reactivex.functions.Function

internal class DriverAvailabilityUpdate(private val source: FirebaseDataSource, private val guid: Guid?, private val available: Boolean, private val token: String?): Function<DatabasePaths, Completable> {
    override fun apply(input: DatabasePaths): Completable {
        return Completable.create {
            try {
                val reference = source.reference

                // A null guid puts null at guidsPath, which removes that node in the Realtime
                // Database.
                val jsonGuid = if (guid != null) JSONGuid(guid.id, guid.deviceName, guid.timestamp) else null

                // All three paths go into one updateChildren call, so availability, token and guid
                // are applied together.
                val map = HashMap<String, Any?>()
                // Each key is a full path from the root, which updateChildren treats as a
                // multi-path update. A null token removes the fcmTokens entry, just as a null guid
                // removes the guid.
                map[input.availablePath] = available
                map[input.fcmTokensPath] = token
                map[input.guidsPath] = jsonGuid
                reference.updateChildren(map)
                // Signals completion as soon as updateChildren returns, without waiting on the
                // Task it returns.
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }
    }
}
