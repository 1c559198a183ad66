package com.rensatra.core.driver.data.source.firebase

import io.reactivex.Completable
import io.reactivex.functions.Function

internal class DeletePathCompletable(private val dataSource: FirebaseDataSource)
    : Function<DatabasePaths, Any> {

    override fun apply(paths: DatabasePaths) =
        Completable.create { emitter ->
            paths.apply {
                // If setValue throws synchronously, the exception becomes the Completable's error
                // instead of escaping create.
                try {
                    dataSource.reference.child(pidsPath).setValue(null) // a null value deletes the node
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }
}
