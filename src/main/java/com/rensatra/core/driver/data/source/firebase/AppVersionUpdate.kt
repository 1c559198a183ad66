/*
 * Writes the given version name to a driver's appVersion node when the returned Completable is
 * subscribed.
 */
package com.rensatra.core.driver.data.source.firebase

import io.reactivex.Completable
import io.reactivex.functions.Function

class AppVersionUpdate(private val source: FirebaseDataSource, private val versionName: String): Function<DatabasePaths, Completable> {
    override fun apply(input: DatabasePaths): Completable {
        // create defers the body to subscription, so every subscriber repeats the write and
        // nothing is written without one.
        return Completable.create {
            try {
                val reference = source.reference
                val appVersionRef = reference.child(input.appVersionPath)

                // Completes as soon as setValue returns. A failure of the write itself is not
                // reported here.
                appVersionRef.setValue(versionName)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }
    }
}
