/*
 * Streams a pickup location. Value events at the path that DatabasePaths gives for the id are each
 * parsed into a PickupLocation, so the Flowable emits again whenever the stored data changes.
 */
package com.rensatra.core.driver.data.source.firebase

import com.bugfender.sdk.Bugfender
import com.rensatra.core.driver.data.delivery.PickupLocation
import com.rensatra.core.driver.data.source.firebase.parser.parsePickupLocationSnapshot
import io.reactivex.Flowable
import io.reactivex.functions.Function

class PickupLocationFlowable(private val source: FirebaseDataSource, private val id: String): Function<DatabasePaths, Flowable<PickupLocation>> {
    /**
     * Fixed at false, this flag both gates the debug line in apply and is passed to the parser as
     * its logging switch.
     */
    private val logEnabled = false

    override fun apply(input: DatabasePaths): Flowable<PickupLocation> {
        if (logEnabled)
            Bugfender.d("RealtimeDatabaseService", "pickupLocationFlowable id=${id}")
        val reference = source.reference
        val locationRef = reference.child(input.pickupLocationPath(id))

        return FirebaseDataSource.observeValueEvent(locationRef).flatMapSingle { snapshot ->
            parsePickupLocationSnapshot(source, snapshot, logEnabled)
        }
    }

}
