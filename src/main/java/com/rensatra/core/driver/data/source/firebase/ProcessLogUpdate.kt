/*
 * Records a process id under the pids path, keyed by the record's timestamp as a string, and does
 * so only when the Completable is subscribed. With overwrite set, the write replaces the whole
 * pids node. Otherwise it adds or replaces only the one timestamp child and leaves the other
 * entries as they are.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.ProcessRecord
import io.reactivex.Completable
import io.reactivex.functions.Function

class ProcessLogUpdate(private val source: FirebaseDataSource, private val overwrite: Boolean, private val record: ProcessRecord): Function<DatabasePaths, Completable> {
    override fun apply(input: DatabasePaths): Completable {
        return Completable.create {
            try {
                // The overwrite branch hands pidsPath itself to updateChildren, so its one-entry map
                // replaces every existing child of pidsPath.
                if (overwrite) {
                    val map = HashMap<String, Any?>()
                    map[input.pidsPath] = mapOf(record.timestamp.toString() to record.processId)
                    source.reference.updateChildren(map)
                }
                else {
                    val reference = source.reference
                    val pidsRef = reference.child(input.pidsPath)
                    // Two records with equal timestamps share this key, so the later write
                    // replaces the earlier process id.
                    val recordRef = pidsRef.child(record.timestamp.toString())
                    recordRef.setValue(record.processId)
                }
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }
    }
}
