/*
 * Turns a TextView's text into a Flowable that emits the current text on subscription and again
 * after each change. Under backpressure it keeps only the latest text.
 */
package com.rensatra.core.driver.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

fun TextView.buildTextWatcherFlowable(): Flowable<String> = Flowable.create({ emitter ->
    val watcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) = Unit
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Emits the whole current text, not just the changed segment.
            emitter.onNext(text.toString())
        }
    }
    addTextChangedListener(watcher)
    emitter.onNext(text.toString())
    // Cancelling or disposing the subscription removes the watcher, so the view stops pushing text
    // into a finished emitter.
    emitter.setCancellable { removeTextChangedListener(watcher) }
}, BackpressureStrategy.LATEST)

/**
 * Plain-function alias for callers that do not use extension syntax.
 */
@JvmName("buildTextWatcherFlowableOf")
fun buildTextWatcherFlowable(textView: TextView) = textView.buildTextWatcherFlowable()
