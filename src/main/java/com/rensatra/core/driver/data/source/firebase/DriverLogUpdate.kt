package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Mode
import com.rensatra.core.driver.data.source.firebase.parser.buildLogMap
import io.reactivex.Completable
import io.reactivex.functions.Function
import java.util.Date

internal class DriverLogUpdate(private val source: FirebaseDataSource, private val mode: Mode): Function<DatabasePaths, Completable> {
    override fun apply(input: DatabasePaths): Completable {
        // The write uses the map that buildLogMap yields for this mode.
        return buildLogMap(source, mode).flatMapCompletable { map -> Completable.create {
            try {
                // Each log entry is keyed by the current time in milliseconds
                val key = Date().time.toString()
                val reference = source.reference
                val orderRef = reference.child(input.logsPath)
                val logEntryRef = orderRef.child(key)
                logEntryRef.setValue(map)

                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        } }
    }
}
