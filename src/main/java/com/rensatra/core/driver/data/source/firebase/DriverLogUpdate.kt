package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Log
import com.rensatra.core.driver.data.source.firebase.parser.buildLogMap
import io.reactivex.Completable
import io.reactivex.functions.Function
import java.util.Date

internal class DriverLogUpdate(private val source: FirebaseDataSource, private val log: Log): Function<DatabasePaths, Completable> {
    override fun apply(input: DatabasePaths): Completable {
        // The write uses the map that buildLogMap yields for this log.
        return buildLogMap(source, log).flatMapCompletable { map -> Completable.create {
            try {
                // Each log entry is keyed by the current time in milliseconds
                val key = Date().time.toString()
                val reference = source.reference
                val logsRef = reference.child(input.logsPath)
                val logEntryRef = logsRef.child(key)
                logEntryRef.setValue(map)

                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        } }
    }
}
