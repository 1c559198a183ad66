/*
 * Turns Firebase value callbacks into emitter signals.
 */
package com.rensatra.core.driver.data.source.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import io.reactivex.ObservableEmitter

internal class EmitterValueListener(private val emitter: ObservableEmitter<DataSnapshot>) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        // Each snapshot is passed through unchanged, once per change.
        emitter.onNext(snapshot)
    }

    /**
     * Cancellation ends the emitter with an error that carries only the DatabaseError's text.
     */
    override fun onCancelled(error: DatabaseError) {
        emitter.onError(RuntimeException(error.toString()))
    }
}
