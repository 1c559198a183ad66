// Stand-in for Firebase Authentication (a sign-in service; not served here): custom-token sign-in
// without a server. A token is read as a Firebase custom token is, a JWT whose payload names the
// "uid"; its signature is not checked, and a token that is no such JWT fails. The user is kept in
// memory; auth state listeners are called on the main looper, at once and on each change.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAuth private constructor() {

    interface AuthStateListener {
        fun onAuthStateChanged(firebaseAuth: FirebaseAuth)
    }

    @Volatile var currentUser: FirebaseUser? = null
        private set

    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        Handler(Looper.getMainLooper()).post { listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    fun signInWithCustomToken(token: String): Task<AuthResult> = try {
        val uid = JSONObject(String(Base64.decode(token.split('.')[1], Base64.URL_SAFE))).getString("uid")
        require(token.split('.').size == 3 && uid.isNotBlank())
        setUser(FirebaseUser(uid))
        // The task is already complete and the user already set when this returns, while the
        // library completes it later, once its server has accepted the token.
        Tasks.forResult(object : AuthResult {})
    } catch (e: Exception) {
        Tasks.forException(IllegalArgumentException("The custom token format is incorrect", e))
    }

    fun signOut() = setUser(null)

    private fun setUser(user: FirebaseUser?) {
        if (user?.uid == currentUser?.uid) return
        currentUser = user
        for (listener in listeners) Handler(Looper.getMainLooper()).post { listener.onAuthStateChanged(this) }
    }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic fun getInstance(): FirebaseAuth = shared
    }
}
