/*
 * Watches the guid node and emits a new Guid on each change. An error in the stream reaches the
 * subscriber as the stream's failure.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.source.firebase.exception.FirebaseObjectNotFoundException
import com.rensatra.core.driver.data.source.firebase.json.JSONGuid
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class DriverInfoLoader(private val dataSource: FirebaseDataSource) : Function<DatabasePaths, Flowable<Guid>> {

    /**
     * Because the node is observed, every later write to it produces another Guid, not just the
     * first one.
     */
    override fun apply(paths: DatabasePaths) =
        dataSource.reference.child(paths.guidsPath).observeValueEvent
                .map {
                    // A missing guid node throws here, which ends the whole stream with
                    // FirebaseObjectNotFoundException. RemoteGuidLoader skips such snapshots
                    // instead.
                    val guidJson = it.getValue(JSONGuid::class.java)
                            ?: throw FirebaseObjectNotFoundException
                    // The id, deviceName and timestamp fields are copied unchanged from the JSON
                    // object.
                    Guid(guidJson.id, guidJson.deviceName, guidJson.timestamp)
                }
}
