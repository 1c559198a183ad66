package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.source.firebase.parser.DeliveryVerifiedReader
import io.reactivex.Single
import io.reactivex.functions.Function

internal class DeliveryLocationVerifiedLoader(private val dataSource: FirebaseDataSource,
                                              private val locationId: String)
    : Function<DatabasePaths, Any> {

    /**
     * Takes only the first snapshot of the verified flag, so later changes are not seen. The
     * reader then turns that snapshot into the result.
     */
    override fun apply(paths: DatabasePaths) =
        paths.run {
            dataSource.reference.child("$deliveryLocationsPath/$locationId/verified").observeValueEvent
                    .firstOrError()
                    .flatMap { Single.create(DeliveryVerifiedReader(it)) }
        }
}
