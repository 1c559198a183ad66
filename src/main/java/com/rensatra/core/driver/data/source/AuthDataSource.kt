/*
 * Holds a CatalystService and a FirebaseHelper as private constructor dependencies, and the class
 * body declares nothing else.
 */
package com.rensatra.core.driver.data.source

import com.rensatra.core.driver.data.source.catalyst.CatalystService
import com.rensatra.core.driver.data.source.firebase.FirebaseHelper

class AuthDataSource(
        private val catalystService: CatalystService,
        private val firebaseAuthService: FirebaseHelper
)
