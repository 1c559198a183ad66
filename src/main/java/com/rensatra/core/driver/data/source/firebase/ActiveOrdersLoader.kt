package com.rensatra.core.driver.data.source.firebase

import io.reactivex.functions.Function

internal class HasOrdersLoader(private val dataSource: FirebaseDataSource) : Function<DatabasePaths, Any> {

    /**
     * Emits on every change. An absent or empty orders node gives false.
     */
    override fun apply(paths: DatabasePaths) =
        dataSource.reference.child(paths.ordersPath).observeValueEvent
                .map { it.childrenCount > 0 }
}
