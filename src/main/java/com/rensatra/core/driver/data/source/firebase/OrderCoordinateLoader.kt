/*
 * Loads an order's stored coordinate for the given database paths. The first snapshot of
 * orderPath(orderId)/coordinate is parsed through the data source, and CoordinateParser then turns
 * the result into a Coordinate.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.source.firebase.parser.CoordinateParser
import com.rensatra.core.driver.data.source.firebase.parser.parseSnapshot
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Reads the order's "coordinate" node ({lat, lng}) once.
 */
class OrderCoordinateLoader(private val dataSource: FirebaseDataSource, private val orderId: String) : Function<DatabasePaths, Single<Coordinate>> {
    /**
     * firstOrError stops listening after one snapshot, and it fails with an error if the stream
     * completes without emitting anything.
     */
    override fun apply(paths: DatabasePaths): Single<Coordinate> =
            dataSource.reference.child(paths.orderPath(orderId) + "/coordinate").observeValueEvent
                    .firstOrError()
                    .flatMap { dataSource.parseSnapshot(it) }
                    .flatMap(CoordinateParser)
}
