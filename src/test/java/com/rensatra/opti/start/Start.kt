package com.rensatra.opti.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.rensatra.opti.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * The start (see the README): launches the manifest's launcher activity under Robolectric (TestApp does
 * the host's part) over the seeded database, follows the screens it opens and prints each one with its texts. With
 * -Dstart.login=<number>:<password> (the number as a driver types it, e.g. 0500000001) it then
 * signs in on the Login screen the way a driver does.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        FirebaseDatabase.getInstance().reference.setValue(Gson().fromJson(File("stubs/seed/database.json").readText(), Map::class.java))

        var activity = show(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        System.getProperty("start.login")?.split(':', limit = 2)?.let { (number, password) ->
            activity.findViewById<EditText>(R.id.usernameTextView).setText(number)
            activity.findViewById<EditText>(R.id.passwordTextView).setText(password)
            activity.findViewById<View>(R.id.loginButton).performClick()
            activity = follow(activity)
        }
    }

    /** Starts the activity of the intent, then whatever it opens in turn, and returns the last. */
    private fun show(intent: Intent): Activity = follow(launch(intent))

    private fun follow(first: Activity): Activity {
        var activity = first
        while (true) {
            idle()
            print(activity)
            val next = shadowOf(activity).nextStartedActivity ?: return activity
            activity = launch(next)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun idle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun print(activity: Activity) {
        println("== Screen: ${activity.javaClass.simpleName}")
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) println("   ${view.text}")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
    }
}
