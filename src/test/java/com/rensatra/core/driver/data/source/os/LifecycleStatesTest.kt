/*
 * Checks that LifecycleStates passes process lifecycle events to lifecycleMonitorFlowable and that
 * CurrentLifecycleState reports the process state. A subscriber from Schedulers.single() gets
 * nothing until the main looper runs, so the check for no values comes before idle. Starting an
 * activity then moves the process through START and RESUME, which the main-thread subscriber sees,
 * and the state reads RESUMED.
 */
package com.rensatra.core.driver.data.source.os

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.rensatra.core.driver.data.source.os.LifecycleStates.CurrentLifecycleState
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LifecycleStatesTest {

    @Test
    fun processEventsReachTheMonitorAndTheCurrentState() {
        // subscribed on the main thread, the observer is added at once; off it, once the main thread runs
        val onMain = LifecycleStates().lifecycleMonitorFlowable.test().assertValue(Lifecycle.Event.ON_CREATE)
        val offMain = LifecycleStates().lifecycleMonitorFlowable.subscribeOn(Schedulers.single()).test()
        // Gives the single-scheduler thread time to subscribe, so the empty result below shows
        // that the observer is waiting on the main looper and not that subscription has yet to
        // start.
        Thread.sleep(100)
        offMain.assertNoValues()
        shadowOf(Looper.getMainLooper()).idle()
        offMain.awaitCount(1).assertValue(Lifecycle.Event.ON_CREATE)

        Robolectric.buildActivity(Activity::class.java).setup()
        onMain.assertValues(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME)
        assertEquals(Lifecycle.State.RESUMED, Single.create(CurrentLifecycleState).blockingGet())
    }
}
