/*
 * Drives LoginViewModel directly, built by its factory over RepositoryTestBase's repository, by
 * feeding its input subjects and watching its flowables with test subscribers. type() subscribes
 * to the screen state before feeding the number and password, so every state after them is
 * recorded. logIn() then presses the button of the latest state and runs idle(), so the sign-in
 * against the local login server and the database writes complete. Failures come from swapping the
 * repository's private CatalystService for one whose token request fails with a chosen error.
 */
package com.rensatra.opti.ui.login

import com.google.firebase.auth.FirebaseAuth
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.data.source.GuidSaveFunction
import com.rensatra.core.driver.data.source.RepositoryTestBase
import com.rensatra.core.driver.data.source.catalyst.CatalystApi
import com.rensatra.core.driver.data.source.catalyst.CatalystService
import com.rensatra.core.driver.data.source.catalyst.model.JSONTokenRequest
import com.rensatra.core.driver.data.source.catalyst.model.JSONTokenResponse
import com.rensatra.opti.BuildConfig
import com.rensatra.opti.R
import com.rensatra.opti.ui.login.model.LoginUiModel
import dagger.internal.InstanceFactory
import io.reactivex.Completable
import io.reactivex.Single
import loginserver.LoginServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.UnknownHostException
import java.text.DateFormat
import java.util.Date
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest : RepositoryTestBase() {
    private lateinit var viewModel: LoginViewModel

    @Before
    fun buildViewModel() {
        // InstanceFactory wraps the application as a Dagger provider, and the second provider
        // hands out the test's shared repository.
        viewModel = LoginViewModelFactory(InstanceFactory.create(application), Provider { repository }).get() as LoginViewModel
    }

    /**
     * Subscribes before typing, so the states for the typed values are captured; the subscriber is
     * returned so callers can read later states.
     */
    private fun type(number: String, password: String) = viewModel.uiModelFlowable.test().also {
        viewModel.loginTextSubject.onNext(number)
        viewModel.passwordTextSubject.onNext(password)
    }

    /** Types the credentials, presses the button and returns the screen's last state. */
    private fun logIn(number: String, password: String): LoginUiModel {
        val ui = type(number, password)
        // loginAction is a function stored in the state, so the button pressed is the one of the
        // current state.
        ui.values().last().loginAction()
        idle()
        return ui.values().last()
    }

    @Test
    fun theNumberNeedsTenDigitsInKsaAndUaeAndEightInKuwaitAndTheButtonAPasswordToo() {
        val ui = type("", "")
        fun state() = ui.values().last().run { usernameValidationErrorText to loginButtonEnabled }
        val ten = application.getString(R.string.error_number_must_be_ten_digits)
        assertEquals("" to false, state())
        // With KSA, the default, nine digits give the ten-digit error and keep the button
        // disabled.
        viewModel.loginTextSubject.onNext("050000000")
        assertEquals(ten to false, state())
        viewModel.loginTextSubject.onNext("0500000001")
        // Ten digits clear the error, but the button stays disabled while the password is empty.
        assertEquals("" to false, state())
        viewModel.passwordTextSubject.onNext("secret")
        assertEquals("" to true, state())
        // Switching to Kuwait checks the same ten digits against eight, so the error appears
        // without any new typing.
        viewModel.selectedCountryCodeSubject.onNext(R.id.kw)
        assertEquals(application.getString(R.string.error_number_must_be_eight_digits) to false, state())
        viewModel.loginTextSubject.onNext("50000002")
        assertEquals("" to true, state())
        viewModel.selectedCountryCodeSubject.onNext(R.id.uae)
        // UAE asks for ten digits again, so the eight-digit number now fails.
        assertEquals(ten to false, state())
    }

    @Test
    fun aKnownDriverIsSignedInMarkedAvailableAndLeavesForTheRoute() {
        FirebaseAuth.getInstance().signOut()
        // The test's driver is signed out first so the login starts with no user, and driver-1 is
        // given a scopeId before signing in.
        db.reference.updateChildren(mapOf("drivers/driver-1/scopeId" to "s1"))
        val success = viewModel.loginSuccessFlowable.test()
        val title = viewModel.countryCodeTitleFlowable.test()

        // The local login server accepts these credentials for driver-1, as the uid check below
        // confirms.
        val screen = logIn("0500000001", "driver123")

        // The title is emitted once, for the default KSA.
        assertEquals(listOf(application.getString(R.string.menu_ksa)), title.values())
        assertEquals(1, success.valueCount())
        assertEquals("driver-1", FirebaseAuth.getInstance().currentUser?.uid)
        assertEquals(true, read("drivers/driver-1/available"))
        // Progress is hidden again once the login has ended.
        assertEquals(false, screen.progressVisible)
    }

    @Test
    fun aFailedLoginShowsItsCauseAndLetsTheDriverTryAgain() {
        // A wrong password is reported with the wrong-credentials message.
        assertEquals(application.getString(R.string.error_wrong_credentials), logIn("0500000001", "wrong").errorText)
        // typing after a failed press sends nothing until the next press
        val success = viewModel.loginSuccessFlowable.test()
        viewModel.passwordTextSubject.onNext("driver123")
        idle()
        success.assertNoValues()
        // Sets the private field by reflection, so every token request fails with the given error
        // without reaching a server.
        fun failWith(error: Throwable) = AppRepository::class.java.getDeclaredField("catalystService").apply { isAccessible = true }
                .set(repository, CatalystService(object : CatalystApi {
                    override fun requestToken(body: JSONTokenRequest) = Single.error<JSONTokenResponse>(error)
                }))
        // UnknownHostException maps to the no-internet message, while the other IOException below
        // falls to the undefined-error message.
        failWith(UnknownHostException())
        assertEquals(application.getString(R.string.error_no_internet_connection), logIn("0500000001", "driver123").errorText)
        failWith(IOException("reset"))
        val screen = logIn("0500000001", "driver123")
        assertEquals(application.getString(R.string.error_undefined_error_occurred), screen.errorText)
        // After a failure the error shows and the form is usable again, so the driver can retry.
        assertTrue(screen.errorTextVisible && screen.loginButtonEnabled && screen.usernameTextViewEnabled)
        assertFalse(screen.progressVisible)
    }

    @Test
    fun aNewerLoginOfTheDriverOnAnotherDeviceIsShownAsAWarning() {
        val warning = viewModel.concurrentLoginWarningFlowable.test()
        // Records this device's guid with timestamp 2000, as a login on this device would.
        Completable.wrap(GuidSaveFunction(repository).apply(Guid("this-device", "Pixel", 2000))).test()
        // Another device writes a later timestamp for d7, which is what the warning reacts to.
        db.getReference("guids/d7").setValue(mapOf("id" to "other-device", "deviceName" to "galaxy", "timestamp" to 3000L))
        idle()
        // The warning shows the other device's name with its first letter capitalised and the 3000
        // ms timestamp in the default date-time format.
        val date = DateFormat.getDateTimeInstance().format(Date(3000))
        assertEquals(listOf(application.getString(R.string.warning_concurrent_login_detected, "Galaxy", date)), warning.values())

        // signed in here again, displacing the other device: the next Login screen has no warning
        Completable.wrap(GuidSaveFunction(repository).apply(Guid("this-device", "Pixel", 4000))).test()
        db.getReference("guids/d7").setValue(mapOf("id" to "this-device", "deviceName" to "Pixel", "timestamp" to 4000L))
        idle()
        // A fresh subscription finds that the current guid belongs to this device, so it emits
        // nothing.
        viewModel.concurrentLoginWarningFlowable.test().also { idle() }.assertNoValues()
    }
}
