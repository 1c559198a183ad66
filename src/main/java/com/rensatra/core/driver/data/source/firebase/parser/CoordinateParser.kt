/*
 * Turns the map half of a keyed pair into a deferred Single that emits one Coordinate, so it can
 * serve as a flatMap step. The key in the pair's first element is never read.
 */
package com.rensatra.core.driver.data.source.firebase.parser

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.source.firebase.exception.ParseCoordinateInvalidSyntaxException
import com.rensatra.core.driver.extensions.getCoordinate
import io.reactivex.Single
import io.reactivex.functions.Function

object CoordinateParser : Function<Pair<String, Map<String, Any>>, Single<Coordinate>> {
    override fun apply(pair: Pair<String, Map<String, Any>>): Single<Coordinate> {
        return Single.create {
            try {
                val lat = getCoordinate(pair.second, "lat")
                val lon = getCoordinate(pair.second, "lng")
                it.onSuccess(Coordinate(lat, lon))
            } catch (ignore: Exception) {
                // A failure reading either the "lat" or the "lng" entry ends here, and the
                // original cause is dropped.
                it.onError(ParseCoordinateInvalidSyntaxException)
            }
        }
    }
}
