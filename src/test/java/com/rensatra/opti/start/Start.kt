/*
 * Seeds the database and the device location, launches the launcher activity, and lets follow()
 * walk the screens. follow() waits for the current screen to start another, prints the current one
 * and launches the next, until a screen starts nothing or an implicit intent. The optional login
 * reuses the last controller follow() returned, so the walk goes on from the Login screen.
 */
package com.rensatra.opti.start

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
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
import org.robolectric.android.controller.ActivityController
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
        // Replaces the whole database with the seed file, read relative to the working directory;
        // Gson turns the JSON into nested maps and lists.
        FirebaseDatabase.getInstance().reference.setValue(Gson().fromJson(File("stubs/seed/database.json").readText(), Map::class.java))
        // the device: the driver allows location, and the GPS is on at the driver's base
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location checks need both the permission granted above and an enabled GPS provider
        // before any fix is used.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 24.7136
            longitude = 46.6753
            time = System.currentTimeMillis()
        })

        // The launch intent comes from the manifest, so the first screen is whatever the app
        // declares as its entry point.
        val shown = follow(launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
        // limit = 2 keeps any ':' inside the password; a value without ':' gives a one-element
        // list, and the destructuring then throws.
        System.getProperty("start.login")?.split(':', limit = 2)?.let { (number, password) ->
            val activity = shown.get()
            activity.findViewById<EditText>(R.id.usernameTextView).setText(number)
            activity.findViewById<EditText>(R.id.passwordTextView).setText(password)
            // Runs the text watchers, so the view model has both fields and has enabled the button
            // before the click.
            shadowOf(Looper.getMainLooper()).idle()
            activity.findViewById<View>(R.id.loginButton).performClick()
            follow(shown)
        }
    }

    /** Prints the activity, then each one it opens in turn, and returns the last. */
    private fun follow(first: ActivityController<Activity>): ActivityController<Activity> {
        var controller = first
        // Ends only by returning: when a screen starts nothing, or starts an intent without a
        // component, which cannot be built as an activity.
        while (true) {
            val activity = controller.get()
            // the screens' timers run on Rx's own threads, in real time
            repeat(80) {
                if (shadowOf(activity).peekNextStartedActivity() == null) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    Thread.sleep(100)
                }
            }
            // Flushes any main-thread work still queued, so the printed texts are final.
            shadowOf(Looper.getMainLooper()).idle()
            print(activity)
            // nextStartedActivity also removes the intent from the queue, so the same intent is
            // never followed twice.
            val next = shadowOf(activity).nextStartedActivity ?: return controller
            // An implicit intent, such as one opening settings or a link, ends the walk, and its
            // action and data are printed instead.
            if (next.component == null) return controller.also { println("   (opens ${next.action} ${next.data ?: ""})") }
            // a screen that finished itself is gone before the next one shows, as on a device
            if (activity.isFinishing) controller.pause().stop().destroy()
            // The next screen is built from the intent itself, so its extras arrive as they would
            // on a device.
            controller = launch(next)
        }
    }

    /**
     * Class.forName returns Class<*>, so the cast is unchecked; every component launched here is
     * expected to be an activity.
     */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): ActivityController<Activity> =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

    private fun print(activity: Activity) {
        println("== Screen: ${activity.javaClass.simpleName}")
        // Depth-first over the view tree: a view that is not shown is skipped with its whole
        // subtree, and blank texts are left out.
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) println("   ${view.text}")
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
    }
}
