/*
 * Gives every Firebase test the same start. It clears the database, stores driver d7's scope s1
 * and home base, signs in with a token for d7, and creates a new FirebaseDataSource fed with the
 * auth state. RxJava's io scheduler runs inline on the calling thread, so idling the main looper
 * is enough to run pending work and database callbacks before an assertion. The order and pickup
 * helpers build maps with defaults that a test overrides field by field.
 */
package com.rensatra.core.driver.data.source.firebase

import android.os.Looper
import android.util.Base64
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * Driver "d7" of scope "s1", signed in and joined to a new FirebaseDataSource the way AppRepository
 * joins them, over an emptied database.
 */
abstract class FirebaseTestBase {
    val db: FirebaseDatabase = FirebaseDatabase.getInstance()
    lateinit var source: FirebaseDataSource
    val orders = "scopes/s1/drivers/d7/orders"
    val wayPoints = "scopes/s1/drivers/d7/waypoints"

    @Before
    fun signIn() {
        // resetSchedulers undoes this after each test.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Clears the whole shared tree, and goOnline undoes a goOffline left by an earlier test on
        // the same instance.
        db.reference.setValue(null)
        db.goOnline()
        db.reference.updateChildren(mapOf("drivers/d7/scopeId" to "s1", "drivers/d7/homebaseLocation" to mapOf("lat" to 24.5, "lng" to 46.5)))
        // URL-safe, unpadded, unwrapped Base64 of a JSON object with uid d7, used as the middle
        // part of a three-part token.
        val payload = Base64.encodeToString("{\"uid\":\"d7\"}".toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        Completable.create(FirebaseAuthSource.TokenSignInCompletable("e30.$payload.c2ln")).test()
        source = FirebaseDataSource(db)
        // The same subscription later carries sign-outs to the source, and pathsSingle follows
        // them.
        FirebaseAuthSource().authStateFlow.subscribe { source.authSubject.onNext(it) }
        idle()
    }

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Fails unless the Single has emitted exactly one value without error once the main looper is
     * idle.
     */
    fun <T> Single<T>.await(): T = test().also { idle() }.assertNoErrors().values().single()

    /** The stored value at path, read as a listener gets it. */
    fun read(path: String): Any? = db.getReference(path).observeValueEvent.firstOrError().await().value

    /**
     * The extra fields are added after the defaults, so a repeated key overrides its default, and
     * no driverStatus or otp is set unless given.
     */
    fun order(name: String, vararg fields: Pair<String, Any?>) = mapOf("orderStatus" to "20", "customerName" to "Sara",
            "customerPhoneNumber" to "+966500000000", "name" to name, "deliveryLocationId" to "", "promisedTime" to 1000L,
            "totalPrice" to 50L, "deliveryPrice" to 10.5, "payToStore" to 40L, "collectFromCustomer" to 60L) + fields

    /**
     * A pickup of type 0 at 24.1, 46.1, planned from 100 to 200, with the given order ids as
     * relatedOrders.
     */
    fun pickup(locationId: String, vararg orderIds: String) = mapOf("type" to "0", "relatedLocationId" to locationId,
            "location" to mapOf("lat" to 24.1, "lng" to 46.1), "plannedTime" to mapOf("start" to 100L, "end" to 200L),
            "relatedOrders" to orderIds.toList())
}
