/*
 * Emits the clicked view on each click, keeping only the latest one under backpressure, and clears
 * the click listener when the subscription is cancelled.
 */
package com.rensatra.core.driver.ui.rxbinding

import android.view.View
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

fun View.clicks(): Flowable<View> {
    return Flowable.create({ emitter ->
        val listener = View.OnClickListener { view -> emitter.onNext(view) }
        emitter.setCancellable { setOnClickListener(null) }
        setOnClickListener(listener)
    }, BackpressureStrategy.LATEST)
}
