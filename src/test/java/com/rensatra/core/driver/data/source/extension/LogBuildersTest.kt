/*
 * Lays out a route in the RepositoryTestBase database and checks the log entries and order driver
 * statuses the repository writes on its own as location fixes arrive through drive. loggedTypes
 * subscribes to the driver's log node once and returns a live list, so an assertion made later
 * sees every entry written since the call. The second test signs out first, so the writes caused
 * by the first fix fail. They succeed only after the device Guid is saved, the workspace sign-in
 * completes and the retry timer on the computation scheduler is advanced.
 */
package com.rensatra.core.driver.data.source.extension

import com.google.firebase.auth.FirebaseAuth
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.source.GuidSaveFunction
import com.rensatra.core.driver.data.source.RepositoryTestBase
import com.rensatra.core.driver.data.source.WorkspaceSignInFunction
import com.rensatra.core.driver.data.source.firebase.observeValueEvent
import io.reactivex.Completable
import io.reactivex.Maybe
import loginserver.LoginServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The logs and order statuses the repository writes by itself as the driver moves. */
@RunWith(RobolectricTestRunner::class)
class LogBuildersTest : RepositoryTestBase() {

    /** The type of every log entry written from now on, in order. */
    private fun loggedTypes(): List<String> {
        // Keyed by each entry's key and value, so the full child list sent on every change adds
        // only entries not seen before, and LinkedHashMap keeps them in first-seen order.
        val seen = LinkedHashMap<Pair<String?, Any?>, Any?>()
        db.getReference("logs/d7").observeValueEvent.subscribe { snapshot ->
            snapshot.children.forEach { seen.getOrPut(it.key to it.value) { (it.value as Map<*, *>)["type"] } }
        }
        idle()
        // A view, not a copy: size and get read the map on each call, so the list returned once
        // keeps following later snapshots.
        return object : AbstractList<String>() {
            override val size get() = seen.size
            override fun get(index: Int) = seen.values.elementAt(index) as String
        }
    }

    @Test
    fun theRouteLogsAndMovesTheOrdersOnFromThePickupToTheCustomer() {
        db.reference.updateChildren(mapOf("$wayPoints/1" to pickup("p5", "o1"),
                "$wayPoints/2" to mapOf("type" to "1", "location" to mapOf("lat" to 24.3, "lng" to 46.3),
                        "plannedTime" to mapOf("start" to 300L, "end" to 400L), "relatedOrders" to listOf("o1")),
                "$orders/o1" to order("#1", "driverStatus" to "10")))
        val types = loggedTypes()

        // The pickup way point is at 24.1, 46.1, so this first fix at 24.5, 46.5 is far from it,
        // while the next at 24.1002 is close enough to move o1 from driver status 10 to 20.
        drive(location(24.5, 46.5, 12f))
        drive(location(24.1002, 46.1, 1f))
        assertEquals("20", read("$orders/o1/driverStatus"))
        drive(location(24.1001, 46.1, 0f))
        drive(location(24.1001, 46.1, 0f))
        // Four fixes give three entries, because the repeated fix at 24.1001 adds nothing new to
        // the expected list.
        assertEquals(listOf("10", "61", "41"), types)

        repository.confirmOrdersPickup(location(24.1001, 46.1, 0f), listOf("1"), Coordinate(24.1, 46.1), listOf("o1")).test()
        drive(location(24.2, 46.2, 15f))
        assertEquals("50", read("$orders/o1/driverStatus"))
        drive(location(24.3001, 46.3, 1f))
        assertEquals("60", read("$orders/o1/driverStatus"))
        // The list keeps growing across the whole test because it was taken before the first fix,
        // so the three earlier types lead the six.
        assertEquals(listOf("10", "61", "41", "40", "20", "62"), types)
    }

    @Test
    fun afterASignInWithinTheProcessTheRouteLogsFollowTheFixes() {
        db.reference.updateChildren(mapOf("$wayPoints/1" to pickup("p5", "o1"), "$orders/o1" to order("#1", "driverStatus" to "10")))
        FirebaseAuth.getInstance().signOut()
        // signed out, the fix's log can't be written: the route's logs wait for their retry
        drive(location(24.5, 46.5, 12f))
        // Saving a Guid and then signing in with a custom token for d7 restores the session inside
        // the same process.
        Completable.wrap(GuidSaveFunction(repository).apply(Guid("this-device", "Pixel", 2000))).test()
        Maybe.wrap(WorkspaceSignInFunction(repository).apply(LoginServer.customToken("d7"))).test()
        idle()
        // the retry resubscribes them on its timer's thread
        Thread { computation.advanceTimeBy(5, TimeUnit.SECONDS) }.apply { start() }.join()
        drive(location(24.1001, 46.1, 0f))
        assertEquals("20", read("$orders/o1/driverStatus"))
        // single() fails if the arrival type 61 was logged twice or not at all, so the retry must
        // write it exactly once, and its coordinate is the later fix at 24.1001.
        val arrival = (read("logs/d7") as Map<*, *>).values.map { it as Map<*, *> }.single { it["type"] == "61" }
        assertEquals(mapOf("lat" to 24.1001, "lng" to 46.1), arrival["coordinate"])
    }
}
