/*
 * Streams one driver's available flag from the database, with a new value on every change to that
 * node.
 */
package com.rensatra.core.driver.data.source.firebase

import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class AvailableFlagLoader(private val dataSource: FirebaseDataSource)
    : Function<DatabasePaths, Flowable<Boolean>> {

    /**
     * A missing node or any non-Boolean value reads as false, never as an error.
     */
    override fun apply(paths: DatabasePaths) =
        dataSource.reference.child(paths.availablePath).observeValueEvent
                .map { it.value as? Boolean ?: false }
}
