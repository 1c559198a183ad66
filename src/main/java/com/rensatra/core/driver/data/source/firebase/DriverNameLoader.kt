/*
 * Watches the driver-name node and emits its text on each change.
 */
package com.rensatra.core.driver.data.source.firebase

import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class DriverNameLoader(private val dataSource: FirebaseDataSource) : Function<DatabasePaths, Flowable<String>> {

    /**
     * A missing node or a value that is not a string gives "".
     */
    override fun apply(paths: DatabasePaths) =
        dataSource.reference.child(paths.driverNamePath).observeValueEvent
                .map { it.value as? String ?: "" }
}
