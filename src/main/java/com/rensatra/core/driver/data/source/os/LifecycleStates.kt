package com.rensatra.core.driver.data.source.os

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Lifecycle data source for attaching and reading from lifecycle events for this application.
 *
 * @constructor Creates a new LifecycleStates object
 */
class LifecycleStates() {

    /**
     * Source of the current application lifecycle state.
     */
    object CurrentLifecycleState : SingleOnSubscribe<Lifecycle.State> {

        /**
         * Subscribes to the current application lifecycle state.
         *
         * @param emitter The [SingleEmitter] to send data onto
         */
        override fun subscribe(emitter: SingleEmitter<Lifecycle.State>) {
            // ProcessLifecycleOwner reports the state of the whole process, not of any single
            // activity.
            try {
                // get the current application lifecycle
                val appLifecycle = ProcessLifecycleOwner.get().lifecycle

                // get the current lifecycle state for the app
                val currentState = appLifecycle.currentState

                // pass in the current lifecycle state
                emitter.onSuccess(currentState)
            } catch (exception: Exception) {
                emitter.onError(exception)
            }
        }
    }

    /**
     * Data source producing events about the current application lifecycle.
     */
    object LifecycleEventSource : ObservableOnSubscribe<Lifecycle.Event> {

        /**
         * Subscribes to the application lifecycle.
         *
         * @param emitter The [ObservableEmitter] to send data onto
         */
        override fun subscribe(emitter: ObservableEmitter<Lifecycle.Event>) {
            // build an observer class to hook on the lifecycle with
            val lifecycleObserver = object : LifecycleObserver {

                // ON_ANY handlers may take the owner and the event, which lets one method forward
                // every event type.
                @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
                fun onAny(source: LifecycleOwner, event: Lifecycle.Event) {
                    // forward the lifecycle event into the emission flow
                    emitter.onNext(event)
                }
            }

            // attach the listener
            val appLifecycle = ProcessLifecycleOwner.get().lifecycle
            // Registered before adding the observer, so disposing the subscription always detaches
            // it from the process lifecycle.
            emitter.setCancellable { appLifecycle.removeObserver(lifecycleObserver) }
            // Adding an observer replays events up to the current state, so subscribers first
            // receive catch-up events such as ON_CREATE and ON_START.
            appLifecycle.addObserver(lifecycleObserver)
        }
    }

    /**
     * The process lifecycle's events. The observer is added on the main thread, as the lifecycle
     * requires: at once when subscribed there, so the catch-up events are replayed before the
     * subscriber goes on, else posted to it.
     */
    val lifecycleMonitorFlowable: Flowable<Lifecycle.Event> = Observable.defer {
        val events = Observable.create(LifecycleEventSource)
        if (Looper.myLooper() == Looper.getMainLooper()) events else events.subscribeOn(AndroidSchedulers.mainThread())
    }.toFlowable(BackpressureStrategy.LATEST)
}
