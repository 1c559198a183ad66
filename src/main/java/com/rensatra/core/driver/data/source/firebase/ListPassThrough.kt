/*
 * Acts as an RxJava mapping function that returns its input unchanged once cast to List.
 */
package com.rensatra.core.driver.data.source.firebase

import io.reactivex.functions.Function

object ListPassThrough : Function<Any, Any> {
    override fun apply(t: Any): Any {
        // Non-list input throws ClassCastException.
        return t as List<*>
    }
}
