package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.source.firebase.parser.PidParser
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function

private class DriverInfoPidsFlowable(private val source: FirebaseDataSource): Function<DatabasePaths, Single<*>> {
    override fun apply(input: DatabasePaths): Single<*> {
        val reference = source.reference
        val childRef = reference.child(input.pidsPath)

        // Each child under pidsPath is parsed by its own PidParser Single.
        val flowable = FirebaseDataSource.observeValueEvent(childRef).d().a { snapshot ->
            Flowable.fromIterable(snapshot.children).d { snap ->
                Single.create(PidParser(snap))
            }.l()
        }
        return flowable
    }
}
