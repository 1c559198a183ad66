package com.rensatra.core.driver.data.schedulers

import io.reactivex.Scheduler

/**
 * Groups the computation, IO and main-thread schedulers supplied by the caller.
 */
class AppSchedulers(
        private val computation: Scheduler,
        private val io: Scheduler,
        private val mainThread: Scheduler
)
