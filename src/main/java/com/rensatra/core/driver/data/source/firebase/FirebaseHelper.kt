/*
 * Declares an empty class, so it holds no state and has no behaviour.
 */
package com.rensatra.core.driver.data.source.firebase

class FirebaseHelper {

}
