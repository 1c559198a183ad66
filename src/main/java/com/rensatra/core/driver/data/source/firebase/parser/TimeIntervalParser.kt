/*
 * Reads start and end from a field map and emits them as a TimeInterval with ordered bounds,
 * failing with ParseTimeIntervalInvalidSyntaxException on any problem.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.TimeInterval
import com.rensatra.core.driver.data.source.firebase.exception.ParseTimeIntervalInvalidSyntaxException
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import kotlin.math.max
import kotlin.math.min

class TimeIntervalParser(
    private val map: Map<String, Any?>
) : SingleOnSubscribe<TimeInterval> {

    override fun subscribe(emitter: SingleEmitter<TimeInterval>) {
        try {
            // getValue throws for a missing key, and any Number subtype is accepted but truncated
            // by toLong, so a stored 1.9 becomes 1.
            val start = (map.getValue("start") as Number).toLong()
            val end = (map.getValue("end") as Number).toLong()

            // Swapped bounds are repaired rather than rejected: start 500 and end 200 yield the
            // interval 200 to 500.
            val earliest = min(start, end)
            val latest = max(start, end)

            emitter.onSuccess(TimeInterval(earliest, latest))
        } catch (e: Exception) {
            emitter.onError(ParseTimeIntervalInvalidSyntaxException)
        }
    }

}
