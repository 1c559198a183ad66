package com.rensatra.core.driver.data.source.os.location

import com.rensatra.core.driver.data.delivery.Status
import io.reactivex.functions.BiPredicate

internal object StatusComparer : BiPredicate<Resource<Any?, Throwable>, Resource<Any?, Throwable>> {

    /**
     * True means equal, and distinctUntilChanged drops that item. Every branch returns true
     * only for matching statuses, and for two errors only when their type and message match too.
     */
    override fun test(previous: Resource<Any?, Throwable>, next: Resource<Any?, Throwable>): Boolean {
        /*
         * States sharing the same status are treated as equal, so a repeated status is not emitted again.
         * Two errors also need the same type and message.
         */
        return if (previous.status != next.status) false else if (Status.ERROR == previous.status && Status.ERROR == next.status &&
            previous.error != null &&
            next.error != null &&
            previous.error!!.javaClass == next.error!!.javaClass &&
            previous.error!!.message == next.error!!.message) true else Status.ERROR != next.status

    }

}
