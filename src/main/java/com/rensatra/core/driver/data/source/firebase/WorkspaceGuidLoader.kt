/*
 * Gets the guid stored under guidsPath for a single check. take(1) keeps only the first snapshot
 * and ends the listen. That snapshot is then read as JSONGuid and copied into a Guid, and only
 * this cut-off separates it from RemoteGuidLoader.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.source.firebase.json.JSONGuid
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Reads the remote guid once: it emits the guid and completes, or completes empty when there is
 * none.
 */
class WorkspaceGuidLoader(private val dataSource: FirebaseDataSource) : Function<DatabasePaths, Flowable<Guid>> {
    override fun apply(paths: DatabasePaths): Flowable<Guid> =
            dataSource.reference.child(paths.guidsPath).observeValueEvent
                    .take(1)
                    .flatMap { snapshot ->
                        snapshot.getValue(JSONGuid::class.java)
                                ?.let { Flowable.just(Guid(it.id, it.deviceName, it.timestamp)) }
                                ?: Flowable.empty()
                    }
}
