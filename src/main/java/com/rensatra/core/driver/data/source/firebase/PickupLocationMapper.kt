/*
 * Reads a pickup location once. It takes the first value event at the id's path in DatabasePaths
 * and parses it into a PickupLocation.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.PickupLocation
import com.rensatra.core.driver.data.source.firebase.parser.parsePickupLocationSnapshot
import io.reactivex.Single
import io.reactivex.functions.Function

class PickupLocationMapper(private val source: FirebaseDataSource, private val id: String): Function<DatabasePaths, Single<PickupLocation>> {

    override fun apply(input: DatabasePaths): Single<PickupLocation> {
        val reference = source.reference
        val locationRef = reference.child(input.pickupLocationPath(id))
        // firstOrError disposes the upstream after the first snapshot and fails if the stream ends
        // empty. Parsing runs with logging off.
        return FirebaseDataSource.observeValueEvent(locationRef).firstOrError().flatMap { snapshot ->
            parsePickupLocationSnapshot(source, snapshot, false)
        }
    }

}
