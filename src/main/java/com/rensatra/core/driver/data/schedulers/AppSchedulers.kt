/*
 * Bundles three RxJava schedulers so they are passed around together as one dependency.
 */
package com.rensatra.core.driver.data.schedulers

import io.reactivex.Scheduler

class AppSchedulers(
        val computation: Scheduler,
        val io: Scheduler,
        val mainThread: Scheduler
)
