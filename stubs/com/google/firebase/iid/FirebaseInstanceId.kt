// Stand-in for Firebase Instance ID (not served here; the real one needs Google's servers): the
// token is made once per install, at random, and kept in the app's preferences.
package com.google.firebase.iid

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(object : InstanceIdResult {
            // The Task is already complete when returned; the real SDK's completes later, after
            // reaching Google's servers.
            override val token = synchronized(this@FirebaseInstanceId) {
                val preferences = (Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context)
                        .getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE)
                preferences.getString("token", null)
                        ?: UUID.randomUUID().toString().also { preferences.edit().putString("token", it).apply() }
            }
        })

    companion object {
        private val shared by lazy { FirebaseInstanceId() }

        @JvmStatic fun getInstance(): FirebaseInstanceId = shared
    }
}
