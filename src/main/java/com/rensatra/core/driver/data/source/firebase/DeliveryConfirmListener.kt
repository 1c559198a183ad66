/*
 * When a database write task completes, logs to Bugfender the task's exception, which is null when
 * nothing failed, together with the update map given at construction.
 */
package com.rensatra.core.driver.data.source.firebase

import com.bugfender.sdk.Bugfender
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class DeliveryConfirmListener(private val updates: HashMap<*, *>): OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        Bugfender.d("RealtimeDatabaseService", "confirmDelivery task.exception=" + task.exception + " updates=" + updates)
    }
}
