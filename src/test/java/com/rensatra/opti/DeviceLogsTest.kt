/*
 * Checks the entries the app writes about itself when it starts and as it moves between foreground
 * and background, with the manufacturer set in the test's init. Every value is read back from the
 * database through RepositoryTestBase's read().
 */
package com.rensatra.opti

import android.app.Activity
import android.os.Looper
import android.os.Process
import com.rensatra.core.driver.data.source.RepositoryTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.time.Duration

/** What the app logs by itself about the device it runs on, here a Samsung that kills background apps. */
@RunWith(RobolectricTestRunner::class)
class DeviceLogsTest : RepositoryTestBase() {
    init {
        ShadowBuild.setManufacturer("samsung")
    }

    @Test
    fun theVersionAndTheAppComingAndGoingAreLogged() {
        // The application's start alone has already written the build's version name under the
        // driver.
        assertEquals(BuildConfig.VERSION_NAME, read("drivers/d7/appVersion"))
        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        // the process lifecycle reports the stop a moment later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val types = (read("logs/d7") as Map<*, *>).values.map { (it as Map<*, *>)["type"] }
        // Only types "80" and "81" are compared, and as a set, so other log entries and the order
        // of these two don't matter.
        assertEquals(setOf("81", "80"), types.filter { it == "80" || it == "81" }.toSet())
    }

    @Test
    fun theProcessIsRecorded() {
        // Exactly one pid is recorded, this process's own, stored as a string value.
        assertEquals(listOf(Process.myPid().toString()), (read("drivers/d7/pids") as Map<*, *>).values.toList())
    }
}
