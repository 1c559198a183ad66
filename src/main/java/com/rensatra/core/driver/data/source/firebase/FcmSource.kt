/*
 * Wraps the asynchronous Firebase instance-ID lookup in an RxJava Single source that emits the
 * device's FCM token. On each subscription the lookup starts, and the emitter is handed to two
 * listeners: one emits the token, the other forwards the task's failure.
 */
package com.rensatra.core.driver.data.source.firebase

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class FcmSource {
    object FcmTokenOnSubscribe : SingleOnSubscribe<String> {
        override fun subscribe(emitter: SingleEmitter<String>) {
            try {
                val instance = FirebaseInstanceId.getInstance()
                instance.instanceId
                    .addOnSuccessListener(FcmTokenSuccessListener(emitter))
                    .addOnFailureListener(FcmTokenFailureListener(emitter))

            } catch (e: Exception) {
                // Only errors thrown while starting the lookup land here; failures of the lookup
                // itself reach FcmTokenFailureListener.
                emitter.onError(e)
            }
        }

        private class FcmTokenSuccessListener(private val emitter: SingleEmitter<String>) :
            OnSuccessListener<InstanceIdResult> {

            override fun onSuccess(result: InstanceIdResult?) {
                try {
                    val token = result?.token
                    if (token != null) {
                        emitter.onSuccess(token)
                    } else {
                        // A null result or null token becomes an error, so subscribers never
                        // receive a null string; this throw is caught just below and routed to
                        // onError.
                        throw RuntimeException("Invalid FCM token")
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }

        private class FcmTokenFailureListener(private val emitter: SingleEmitter<String>) : OnFailureListener {
            override fun onFailure(exception: Exception) {
                emitter.onError(exception)
            }
        }
    }
}
