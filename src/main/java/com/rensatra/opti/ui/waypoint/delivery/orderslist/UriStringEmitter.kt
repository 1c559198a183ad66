/*
 * Emits the Uri's string form to a Single subscriber; any Exception thrown while converting or
 * emitting goes to onError instead of escaping subscribe.
 */
package com.rensatra.opti.ui.waypoint.delivery.orderslist

import android.net.Uri
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class UriStringEmitter(private val uri: Uri)
    :
    SingleOnSubscribe<String>
{
    override fun subscribe(
        emitter: SingleEmitter<String>
    ) {
        try {
            emitter.onSuccess(
                    uri.toString()
            )
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }
}
