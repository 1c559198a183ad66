/*
 * Writes a Boolean fixed at construction to the available node of whatever DatabasePaths it is
 * applied to.
 */
package com.rensatra.core.driver.data.source.firebase

import io.reactivex.Completable
import io.reactivex.functions.Function

class AvailableFlagUpdate(private val source: FirebaseDataSource, private val available: Boolean): Function<DatabasePaths, Completable> {
    override fun apply(input: DatabasePaths): Completable {
        // The write runs on each subscription, not at apply time, so a Completable that is never
        // subscribed writes nothing.
        return Completable.create {
            try {
                val reference = source.reference
                val availableRef = reference.child(input.availablePath)

                // onComplete fires as soon as setValue returns. Only exceptions thrown
                // synchronously reach onError.
                availableRef.setValue(available)
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }
    }
}
