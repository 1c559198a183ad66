/*
 * Checks the settings screen's view model against the test repository. Seeded database values flow
 * into the important-numbers list and the availability switch, and user actions flow back out as
 * permission requests, dial Uris and database writes. Each test subscribes to the view model's
 * streams before calling idle(), so every emission from loading onward is recorded.
 */
package com.rensatra.opti.ui.settings

import android.Manifest
import android.net.Uri
import com.rensatra.core.driver.data.source.RepositoryTestBase
import com.rensatra.opti.R
import com.rensatra.opti.ui.settings.main.SettingsViewModel
import com.rensatra.opti.ui.settings.main.SettingsViewModelFactory
import com.rensatra.opti.ui.settings.main.model.SwitchPreferenceUiModel
import dagger.internal.InstanceFactory
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelTest : RepositoryTestBase() {
    private lateinit var viewModel: SettingsViewModel

    @Before
    fun buildViewModel() {
        // A fresh view model is built before each test, from the factory given the test
        // application and a provider returning the shared repository.
        viewModel = SettingsViewModelFactory(InstanceFactory.create(application), Provider { repository }).get() as SettingsViewModel
    }

    @Test
    fun theImportantNumbersAreListedAndATapCallsOnceCallingIsAllowed() {
        db.getReference("drivers/d7/importantNumbers").setValue(mapOf("a" to mapOf("title" to "Support", "name" to "Ali", "phone" to "966511111111")))
        val splash = viewModel.splashVisible.test()
        val list = viewModel.importantNumberListUiModel.test()
        val calls = viewModel.dialPhoneFlowable.test()
        val permissionRequests = viewModel.requestCallPermissionFlowable.test()
        idle()
        // The splash is expected to go from true to false only after the scheduler clock moves on
        // by 500 ms, so this step must come before the assertion below.
        computation.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        assertEquals(listOf(true, false), splash.values())

        val item = list.values().last().itemUiModels.single()
        // The stored phone 966511111111 is shown with a leading plus, on the line below the
        // contact name.
        assertEquals("Support" to "Ali\n+966511111111", item.title to item.summary)
        item.action()
        idle()
        // A tap before CALL_PHONE is granted yields one permission request and no dial. Only after
        // the grant and callPermissionGranted() is the tel: Uri emitted, exactly once.
        assertEquals(1, permissionRequests.valueCount())
        shadowOf(application).grantPermissions(Manifest.permission.CALL_PHONE)
        viewModel.callPermissionGranted()
        idle()
        assertEquals(listOf(Uri.parse("tel:+966511111111")), calls.values())
    }

    @Test
    fun theAvailabilitySwitchShowsTheStoredStateAndWritesTheDriversChoice() {
        db.getReference("drivers/d7/available").setValue(false)
        val switch = viewModel.settingsUiModel.test()
        idle()
        // A stored false shows as an unchecked switch with the work-off icon. After the driver
        // turns it on, true is written back and the icon becomes work-on.
        assertEquals(SwitchPreferenceUiModel(true, true, false, R.drawable.ic_work_off), switch.values().last())
        viewModel.availabilitySubject.onNext(true)
        idle()
        assertEquals(true, read("drivers/d7/available"))
        assertEquals(SwitchPreferenceUiModel(true, true, true, R.drawable.ic_work_on), switch.values().last())
    }
}
