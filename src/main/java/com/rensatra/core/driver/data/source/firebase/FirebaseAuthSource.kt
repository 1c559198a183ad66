/*
 * Exposes Firebase Authentication as RxJava streams: a shared Flowable of auth state changes, a
 * CompletableOnSubscribe for custom-token sign-in and a Completable for sign-out. The auth-state
 * stream registers one listener while it has subscribers, replays the latest FirebaseAuth to
 * anyone who joins later and removes the listener when the last subscriber cancels. Sign-in
 * reports its outcome through Task listeners and sign-out through a direct call, each ending in
 * onComplete or onError.
 */
package com.rensatra.core.driver.data.source.firebase

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

class FirebaseAuthSource {

    /**
     * The emitter neither buffers nor drops under BackpressureStrategy.MISSING, so consumers must
     * keep up themselves; replay(1) with refCount keeps one upstream listener for all subscribers
     * and hands each new one the last emitted state.
     */
    val authStateFlow: Flowable<FirebaseAuth> =
            Flowable.create(AuthStateOnSubscribe, BackpressureStrategy.MISSING)
                .share()
                .replay(1)
                .refCount()

    companion object {
        // The Completable is cold, so sign-out runs again on every subscription and never runs if
        // nothing subscribes.
        fun signOut(): Completable = Completable.create(SignOutCompletable)
    }

    private object AuthStateOnSubscribe : FlowableOnSubscribe<FirebaseAuth> {
        override fun subscribe(emitter: FlowableEmitter<FirebaseAuth>) {
            val listener = AuthStateListenerAdapter(emitter)
            // The last subscriber leaving removes the listener, so a later subscription adds only
            // its own.
            emitter.setCancellable { FirebaseAuth.getInstance().removeAuthStateListener(listener) }
            try {
                // The cancel action is set before registering, so an early cancellation still
                // removes the listener.
                FirebaseAuth.getInstance().addAuthStateListener(listener)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }

        private class AuthStateListenerAdapter(
            private val emitter: FlowableEmitter<FirebaseAuth>): FirebaseAuth.AuthStateListener {
            override fun onAuthStateChanged(firebaseAuth: FirebaseAuth) {
                emitter.onNext(firebaseAuth)
            }
        }
    }

    /**
     * Callers wrap this with Completable.create; each subscription sends a fresh sign-in request
     * with the same token.
     */
    class TokenSignInCompletable(private val token: String) : CompletableOnSubscribe {
        override fun subscribe(emitter: CompletableEmitter) {
            try {
                FirebaseAuth.getInstance()
                    .signInWithCustomToken(token)
                    .addOnSuccessListener(SignInSuccessListener(emitter))
                    .addOnFailureListener(SignInFailureListener(emitter))
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }

        /**
         * The task's result value is ignored; reaching this listener is enough to complete.
         */
        private class SignInSuccessListener(private val emitter: CompletableEmitter) : OnSuccessListener<Any> {
            override fun onSuccess(voidResult: Any) {
                emitter.onComplete()
            }
        }

        private class SignInFailureListener(
            private val emitter: CompletableEmitter) : OnFailureListener {
            override fun onFailure(e: Exception) {
                emitter.onError(e)
            }
        }
    }

    private object SignOutCompletable : CompletableOnSubscribe {
        override fun subscribe(emitter: CompletableEmitter) {
            try {
                FirebaseAuth.getInstance().signOut()
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }

    }

}
