/*
 * Reports whether one driver's orders node in a scope has any children, as a live Boolean driven
 * by database value events.
 */
package com.rensatra.core.driver.data.source.firebase

import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class ActiveOrdersLoader(private val dataSource: FirebaseDataSource) : Function<DatabasePaths, Flowable<Boolean>> {

    /**
     * Emits on every change. An absent or empty orders node gives false.
     */
    override fun apply(paths: DatabasePaths) =
        dataSource.reference.child(paths.ordersPath).observeValueEvent
                .map { it.childrenCount > 0 }
}
