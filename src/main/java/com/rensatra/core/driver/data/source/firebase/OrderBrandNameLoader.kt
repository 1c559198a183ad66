package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.delivery.Arabic
import com.rensatra.core.driver.data.delivery.BrandNameLanguage
import com.rensatra.core.driver.data.source.firebase.parser.OrderBrandNameReader
import io.reactivex.Single
import io.reactivex.functions.Function

internal class OrderBrandNameLoader(private val dataSource: FirebaseDataSource,
                                    private val orderId: String,
                                    private val locale: BrandNameLanguage) : Function<DatabasePaths, Single<String>> {

    override fun apply(paths: DatabasePaths) =
        run {
            // Arabic selects the arabicName child, and every other locale selects englishName.
            // Only the first value is read, so later renames are not followed.
            val path = if (locale is Arabic) "arabicName" else "englishName"
            dataSource.reference.child(paths.orderPath(orderId) + "/brandName/$path").observeValueEvent
                    .firstOrError()
                    .flatMap { Single.create(OrderBrandNameReader(it)) }
        }
}
