/*
 * Lets the connection flag sit in chains that apply a Function to DatabasePaths; the paths it is
 * given are ignored.
 */
package com.rensatra.core.driver.data.source.firebase

import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * The database connection flag; it does not depend on the paths.
 */
class ConnectedLoader(private val source: FirebaseDataSource) : Function<DatabasePaths, Flowable<Boolean>> {
    override fun apply(paths: DatabasePaths): Flowable<Boolean> = source.connected
}
