/*
 * Watches the guids node and turns each snapshot into a Guid. The snapshot is read as JSONGuid,
 * and its id, deviceName and timestamp are passed into a Guid. Because flatMap is used, a missing
 * value produces nothing for that snapshot.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.source.firebase.json.JSONGuid
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class RemoteGuidLoader(private val dataSource: FirebaseDataSource)
    : Function<DatabasePaths, Flowable<Guid>> {

    /**
     * Like DriverInfoLoader, but a snapshot with no guid emits nothing and the stream keeps
     * listening, so later writes still arrive.
     */
    override fun apply(paths: DatabasePaths) =
        dataSource.reference.child(paths.guidsPath).observeValueEvent
                .flatMap { snapshot ->
                    val guidJson = snapshot.getValue(JSONGuid::class.java)
                    // getValue gives null when the node is absent, and that is the case that emits
                    // nothing.
                    if (guidJson != null) {
                        Flowable.just(Guid(guidJson.id, guidJson.deviceName, guidJson.timestamp))
                    } else {
                        Flowable.empty<Guid>()
                    }
                }
}
