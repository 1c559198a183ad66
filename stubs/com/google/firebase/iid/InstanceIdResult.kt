// Stand-in for Firebase Instance ID's InstanceIdResult (see FirebaseInstanceId.kt).
package com.google.firebase.iid

interface InstanceIdResult {
    val token: String
}
