// Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth.kt).
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String)
