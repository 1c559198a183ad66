/*
 * Runs a self-rescheduling five-minute alarm. Each firing logs through Bugfender and sends a
 * broadcast to ActivateForegroundServiceBroadcastReceiver, which decides whether the foreground
 * service runs. It then arms the next alarm, which targets this same receiver, so the chain
 * continues only as long as each firing reschedules.
 */
package com.rensatra.core.driver.broadcasts

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import com.bugfender.sdk.Bugfender
import java.util.Date
import java.util.concurrent.TimeUnit

class AlarmBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Bugfender.d("AlarmBroadcastReceiver", "interval fired=${Date().time} pid=${android.os.Process.myPid()}")

        context.sendBroadcast(Intent(context, ActivateForegroundServiceBroadcastReceiver::class.java))

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Request code 0 with the same explicit intent gives an equal PendingIntent on each call,
        // so setting it replaces any pending alarm rather than adding a second one.
        val alarmIntent = PendingIntent.getBroadcast(context, 0, Intent(context, AlarmBroadcastReceiver::class.java), 0)

        // Elapsed realtime ignores wall-clock changes and counts time spent asleep; for example, a
        // base of 1,000,000 ms plus 300,000 ms fires at 1,300,000 ms.
        val baseMillis = SystemClock.elapsedRealtime()
        val intervalMillis = TimeUnit.MINUTES.toMillis(5L)

        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; older versions
        // use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, baseMillis + intervalMillis, alarmIntent)
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, baseMillis + intervalMillis, alarmIntent)
        }
    }
}
