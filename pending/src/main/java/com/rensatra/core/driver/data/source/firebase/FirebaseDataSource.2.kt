package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.source.firebase.parser.parseOrderNameSnapshot
import com.rensatra.core.driver.data.source.firebase.parser.parseOrderSnapshot
import com.rensatra.core.driver.data.source.firebase.parser.parseOrderStatusSnapshot
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Reads orders under `reference`; each nested fetcher is an Rx Function applied to the
 * DatabasePaths that locate an order.
 */
class FirebaseDataSource(
        val reference: DatabaseReference
) {

    class OrderFetcher(
            val source: FirebaseDataSource,
            private val id: String
    ) : Function<DatabasePaths, Single<Order>> {
        override fun apply(paths: DatabasePaths): Single<Order> {
            val path = paths.orderPath(id)

            val orderRef = source.reference.child(path)

            // firstOrError takes one snapshot and stops, so later changes are not seen; a stream
            // ending empty gives an error.
            return orderRef.observeValueEvent()
                    .firstOrError()
                    .flatMap(OrderSnapshotParser(this))
        }

        class OrderSnapshotParser(
                private val fetcher: OrderFetcher
        ) : Function<DataSnapshot, Single<Order>> {

            override fun apply(snapshot: DataSnapshot): Single<Order> {
                return parseOrderSnapshot(
                        fetcher.source,
                        snapshot
                )
            }
        }

    }

    class OrderNamesFetcher(
            val source: FirebaseDataSource,
            private val orderIds: List<String>
    ) : Function<DatabasePaths, Single<List<String?>>> {
        override fun apply(paths: DatabasePaths): Single<List<String?>> {
            // Names arrive in completion order, not orderIds order, because flatMapSingle runs
            // lookups concurrently. One failed lookup fails the whole list; empty orderIds gives
            // an empty list.
            return Flowable.fromIterable(orderIds)
                    .flatMapSingle(OrderNameRefMapper(this, paths))
                    .toList()
        }

        class OrderNameRefMapper(
                private val fetcher: OrderNamesFetcher,
                private val paths: DatabasePaths
        ) : Function<String, Single<String?>> {
            override fun apply(orderId: String): Single<String?> {
                // Reads only the name child, not the whole order.
                return fetcher.source.reference.child("${paths.orderPath(orderId)}/name")
                        .observeValueEvent()
                        .firstOrError()
                        .flatMap(OrderNameSnapshotMapper(this))
            }

            class OrderNameSnapshotMapper(
                    private val mapper: OrderNameRefMapper
            ) : Function<DataSnapshot, Single<String?>> {
                override fun apply(snapshot: DataSnapshot): Single<String?> {
                    return mapper.fetcher.source.parseOrderNameSnapshot(snapshot)
                }
            }
        }
    }

    class OrderStatusFetcher(
            val source: FirebaseDataSource,
            private val orderId: String
    ) : Function<DatabasePaths, Flowable<OrderStatus?>> {

        override fun apply(paths: DatabasePaths): Flowable<OrderStatus?> {
            val statusRef = source.reference.child("${paths.orderPath(orderId)}/orderStatus")

            // There is no firstOrError here, so this emits again on every status change while
            // subscribed.
            return statusRef
                    .observeValueEvent()
                    .flatMapSingle(OrderStatusSnapshotParser(this))
        }


        class OrderStatusSnapshotParser(
                private val fetcher: OrderStatusFetcher
        ) : Function<DataSnapshot, Single<OrderStatus?>> {
            override fun apply(snapshot: DataSnapshot): Single<OrderStatus?> {
                return fetcher.source.parseOrderStatusSnapshot(snapshot)
            }
        }
    }
}
