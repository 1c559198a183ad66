/*
 * Streams the ids of clicked PopupMenu items, keeping only the latest one under backpressure, and
 * removes the click listener when the subscription is cancelled.
 */
package com.rensatra.core.driver.ui.rxbinding

import androidx.appcompat.widget.PopupMenu
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

fun PopupMenu.menuItemClicks(): Flowable<Int> {
    return Flowable.create({ emitter ->
        emitter.setCancellable { setOnMenuItemClickListener(null) }
        setOnMenuItemClickListener { item ->
            emitter.onNext(item.itemId)
            // Returning true marks the click as handled.
            true
        }
    }, BackpressureStrategy.LATEST)
}
