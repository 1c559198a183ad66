/*
 * Checks that TokenRequestMapper turns a username and password into the custom token LoginServer
 * issues for the matching uid, and fails with NotAuthorizedException for a wrong password or an
 * unknown user. Each test builds a fresh CatalystService over the API from CatalystApiFactory and
 * DriverModule. It then wraps a JSONTokenRequest in a Single and flatMaps it through the mapper,
 * so no request is made until blockingGet or test subscribes.
 */
package com.rensatra.core.driver.data.source.catalyst

import com.rensatra.core.driver.data.source.catalyst.exception.NotAuthorizedException
import com.rensatra.core.driver.data.source.catalyst.model.JSONTokenRequest
import com.rensatra.core.driver.di.module.CatalystApiFactory
import com.rensatra.core.driver.di.module.DriverModule
import com.rensatra.opti.BuildConfig
import io.reactivex.Single
import loginserver.LoginServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The token request of the login, against the login-server stand-in at the configured address. */
@RunWith(RobolectricTestRunner::class)
class CatalystServiceTest {
    private lateinit var service: CatalystService

    @Before
    fun setUp() {
        service = CatalystService(CatalystApiFactory(DriverModule()).get())
    }

    private fun token(username: String, password: String) =
            Single.just(JSONTokenRequest(username, password)).flatMap(CatalystService.TokenRequestMapper(service))

    @Test
    fun knownDriverGetsTheFirebaseTokenOfItsUid() {
        assertEquals(LoginServer.customToken("driver-1"), token("966500000001", "driver123").blockingGet())
    }

    @Test
    fun wrongPasswordAndUnknownUserAreNotAuthorized() {
        // test() subscribes without blocking, and assertError compares with the single
        // NotAuthorizedException object, so any other error fails the check.
        token("966500000001", "wrong").test().assertError(NotAuthorizedException)
        token("966599999999", "driver123").test().assertError(NotAuthorizedException)
    }
}
