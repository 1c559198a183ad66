// Stand-in for Firebase Cloud Storage (not served here; the real one needs Google's servers): the
// bucket is a local folder, "firebase-storage" in the app's files dir. putFile copies the file
// into it, and downloadUrl is the file:// Uri of a stored object.
package com.google.firebase.storage

import android.content.Context
import java.io.File

class FirebaseStorage private constructor() {

    val reference: StorageReference
        get() = StorageReference(File(application().filesDir, "firebase-storage"))

    companion object {
        private val shared by lazy { FirebaseStorage() }

        @JvmStatic fun getInstance(): FirebaseStorage = shared

        /** The running app, which the real SDK gets from FirebaseApp. */
        internal fun application() =
                Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
    }
}
