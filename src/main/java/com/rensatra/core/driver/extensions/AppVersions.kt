/*
 * Wraps the lookup of the app's own version name as an RxJava Single source, so a subscriber gets
 * either the name or the exception the lookup raised.
 */
package com.rensatra.core.driver.extensions

import android.content.Context
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class AppVersions {
    class VersionNameSource(private val context: Context): SingleOnSubscribe<String> {
        override fun subscribe(emitter: SingleEmitter<String>) {
            try {
                emitter.onSuccess(context.packageManager.getPackageInfo(context.packageName, 0).versionName)
            } catch (e: Exception) {
                // Any failure, such as PackageManager.NameNotFoundException, goes to onError
                // instead of escaping subscribe.
                emitter.onError(e)
            }
        }
    }
}
