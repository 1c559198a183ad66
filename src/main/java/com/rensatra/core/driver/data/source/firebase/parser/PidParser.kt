/*
 * Turns one snapshot into a ProcessRecord by reading a timestamp from the key and a process id
 * from the value; any problem fails with ParsePidInvalidSyntaxException.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.ProcessRecord
import com.rensatra.core.driver.data.source.firebase.exception.ParsePidInvalidSyntaxException
import com.google.firebase.database.DataSnapshot
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * The snapshot key holds the numeric timestamp, and the value holds the process id.
 */
class PidParser(
    private val snapshot: DataSnapshot
) : SingleOnSubscribe<ProcessRecord> {

    override fun subscribe(emitter: SingleEmitter<ProcessRecord>) {
        try {
            // A null key, a key that toLong can't parse such as "abc", or the key "0" all fail,
            // while "-5" parses and passes because only zero is rejected.
            val timestamp = snapshot.key.also { if (it == null) throw RuntimeException() }!!.toLong().also { if (it == 0L) throw RuntimeException() }
            // The value is only cast, so an empty or blank process id is accepted, while a null
            // value fails.
            val processId = snapshot.value as String

            emitter.onSuccess(ProcessRecord(timestamp, processId))
        } catch (e: Exception) {
            emitter.onError(ParsePidInvalidSyntaxException)
        }
    }

}
