/*
 * Watches the important-numbers node and, on each change, emits the whole list again, built from
 * the node's children.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.ImportantNumber
import com.rensatra.core.driver.data.source.firebase.json.JSONImportantNumber
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class DriverImportantNumbersLoader(private val dataSource: FirebaseDataSource)
    : Function<DatabasePaths, Flowable<List<ImportantNumber>>> {

    /**
     * mapNotNull drops children that read as null, so an empty or missing node emits an empty
     * list.
     */
    override fun apply(paths: DatabasePaths) =
        dataSource.reference.child(paths.importantNumbersPath).observeValueEvent
                .map { snapshot ->
                    snapshot.children.mapNotNull { it.getValue(JSONImportantNumber::class.java) }
                }
                .map { it.map { ImportantNumber(it.title, it.name, it.phone) } }
}
