/*
 * Loads a pickup location's display name in one language. The arabic flag chooses both the child
 * node that is read and the parser that turns its first snapshot into a String.
 */
package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.source.firebase.parser.PickupArabicNameParser
import com.rensatra.core.driver.data.source.firebase.parser.PickupEnglishNameParser
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Reads a pickup location's English ("englishName") or Arabic ("arabicName") name once.
 */
class PickupLocationNameLoader(private val dataSource: FirebaseDataSource,
                               private val locationId: String,
                               private val arabic: Boolean) : Function<DatabasePaths, Single<String>> {
    /**
     * The same flag is tested for the path and for the parser, so the node that is read and the
     * parser applied to it always match.
     */
    override fun apply(paths: DatabasePaths): Single<String> =
            dataSource.reference.child(paths.pickupLocationPath(locationId) + if (arabic) "/arabicName" else "/englishName")
                    .observeValueEvent
                    .firstOrError()
                    .flatMap { Single.create(if (arabic) PickupArabicNameParser(it) else PickupEnglishNameParser(it)) }
}
