/*
 * Checks that GuidStore returns the Guid last written through GuidWriter, that DeviceIdEmitter
 * gives the same id on every call, and that loading fails with a RuntimeException when nothing has
 * been stored. Each test builds its store over the Robolectric application, which starts fresh for
 * each test, so the failing load sees an empty store.
 */
package com.rensatra.core.driver.data.source.os

import com.rensatra.core.driver.data.source.os.DeviceIdSource.DeviceIdEmitter
import com.rensatra.core.driver.data.source.os.GuidStore.GuidWriter
import io.reactivex.Completable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GuidStoreTest {
    private val store = GuidStore(RuntimeEnvironment.getApplication())

    @Test
    fun theDeviceGuidSavedIsTheOneLoaded() {
        val guid = Single.create(DeviceIdEmitter).blockingGet()
        Completable.create(GuidWriter(store, guid)).blockingAwait()
        assertEquals(guid, store.localGuid().blockingGet())
    }

    @Test
    fun theDeviceIdStaysTheSameAcrossGuids() {
        assertEquals(Single.create(DeviceIdEmitter).blockingGet().id, Single.create(DeviceIdEmitter).blockingGet().id)
    }

    @Test
    fun loadingFailsWhenNoGuidIsStored() {
        store.localGuid().test().assertError(RuntimeException::class.java)
    }
}
