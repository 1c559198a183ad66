/*
 * Reads every process record under pidsPath and returns them as one list. The first snapshot is
 * taken, each of its children is parsed by a PidParser Single, and toList gathers the results.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.ProcessRecord
import com.rensatra.core.driver.data.source.firebase.parser.PidParser
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function

internal class ProcessRecordsLoader(private val source: FirebaseDataSource): Function<DatabasePaths, Single<List<ProcessRecord>>> {
    override fun apply(input: DatabasePaths): Single<List<ProcessRecord>> {
        val reference = source.reference
        val childRef = reference.child(input.pidsPath)

        // Each child under pidsPath is parsed by its own PidParser Single.
        return FirebaseDataSource.observeValueEvent(childRef).firstOrError().flatMap { snapshot ->
            Flowable.fromIterable(snapshot.children).flatMapSingle { snap ->
                Single.create(PidParser(snap))
            }.toList()
        }
    }
}
