package com.rensatra.core.driver.data.source.firebase

import com.rensatra.core.driver.data.model.Gigo
import com.rensatra.core.driver.data.model.Log
import com.rensatra.core.driver.data.model.Order
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.source.firebase.exception.NotAuthorizedAccessException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

internal class FirebaseDataSource(val firebaseDatabase: FirebaseDatabase) {

    private val disposables = CompositeDisposable()

    val reference: DatabaseReference

    val authSubject: BehaviorSubject<FirebaseAuth> = BehaviorSubject.create()

    private val databasePathsFlowable: Flowable<Resource<Paths>>

    val pathsFlowable: Flowable<Paths>

    val connected: Flowable<Boolean>

    init {
        reference = firebaseDatabase.reference
        // With no driver id from the auth, an idle Resource is emitted; otherwise the driver's
        // scopeId is read, which is null when the node holds no value.
        databasePathsFlowable = authSubject
                .toFlowable(BackpressureStrategy.MISSING)
                .h { auth ->
                    auth.a()?.a()
                        ?.let { driverId ->
                            reference.child("drivers/$driverId/scopeId")
                                .observeValueEvent()
                                .map { snapshot ->
                                    Resource.success(Paths(driverId, snapshot.getValue(String::class.java)))
                                }
                                .f { throwable -> Resource.error<Paths>(throwable) }
                        }
                        ?: Flowable.just(Resource.idle())
                }
                .h()
                .a()
                .i()
                .e(io.reactivex.e.b.a_2.b())
        pathsFlowable = databasePathsFlowable
                .a { it.status == Status.SUCCESS && it.data != null }
                .map { it.data }
        // Pairs each paths emission with the previous one to switch syncing on or off
        disposables.a(databasePathsFlowable
                .a(Pair(Resource.idle<Paths>(), Resource.idle<Paths>())) { data, next -> Pair(data.second, next) }
                .h { (prev, cur) ->
                    if (Status.SUCCESS == cur.status && cur.data != null && Status.SUCCESS != prev.status) {
                        // Entering SUCCESS with data switches every sync path of the new Paths on.
                        Flowable.just(cur.data!!.syncPaths.map { it to true })
                    } else if (Status.SUCCESS == prev.status && prev.data != null && Status.SUCCESS != cur.status) {
                        // Leaving SUCCESS has no current data, so the previous Paths supplies the
                        // paths to switch off.
                        Flowable.just(prev.data!!.syncPaths.map { it to false })
                    } else {
                        // Staying in SUCCESS, or staying out of it, emits nothing, so only
                        // transitions toggle paths.
                        Flowable.c()
                    }
                }
                .c { pathCancellationPairList ->
                    Completable.create {
                        // An exception ends the loop, so paths after the failing one are left
                        // unchanged.
                        try {
                            for ((path, cancellation) in pathCancellationPairList) {
                                reference.child(path).a(cancellation)
                                it.onComplete()
                            }
                        } catch (e: Exception) {
                            it.a(e)
                        }
                    }
                }
                .a({}, {}))
        // ".info/connected" is a Firebase location that reports the client's connection state; a
        // missing value counts as disconnected.
        connected = firebaseDatabase.getReference(".info/connected")
                .observeValueEvent()
                .map { it.getValue(Boolean::class.java) ?: false }
    }

    /**
     * With LATEST, a slow subscriber skips intermediate snapshots and receives only the newest.
     */
    private fun Query.observeValueEvent(): Flowable<DataSnapshot> = Flowable.create<DataSnapshot>(
            { emitter ->
                object : ValueEventListener {
                    override fun onCancelled(p0: DatabaseError?) {
                        // A null error is ignored, so the stream stays open.
                        if (null != p0) {
                            emitter.a(p0.toException())
                        }
                    }

                    override fun onDataChange(p0: DataSnapshot?) {
                        // Null snapshots are dropped rather than emitted.
                        if (null != p0) {
                            emitter.onNext(p0)
                        }
                    }
                }.also { listener ->
                    emitter.setCancellable {
                        this.b(listener)
                    }
                    this.a(listener)
                }
            },
            BackpressureStrategy.LATEST
    )

    fun pathsSingle(): Single<Paths> = databasePathsFlowable.d()
            .a { createAuthDepSingle(it) }

    /**
     * Idle, error and data-less resources all fail with NotAuthorizedAccessException.
     */
    private fun createAuthDepSingle(resource: Resource<Paths>): Single<Paths> = Single.create { emitter ->
        if (Status.SUCCESS == resource.status && resource.data != null) {
            emitter.onSuccess(resource.data!!)
        } else {
            emitter.a(NotAuthorizedAccessException)
        }
    }

    fun logPaths(log: Log): Completable = pathsSingle().d { paths ->
        this.logPaths(log, paths)
    }

    fun updateOrderState(arrived: Boolean, orderId: String, gigo: Gigo): Completable =
            pathsFlowable.k().c {
                val orderRef = reference.child(it.orderPath(orderId))
                orderRef.a(arrived)

                // Completes on subscription and carries no result from the call above.
                Completable.create { cs ->
                    cs.onComplete()
                }
            }

    fun fetchOrders(): Single<List<Order>> = pathsSingle().a { fetchOrders(it) }

}
