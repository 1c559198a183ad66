/*
 * Supplies the Intents that AppNotifier's notifications open when tapped: a default screen and a
 * new-order screen.
 */
package com.rensatra.core.driver.data.source.os.notification

import android.content.Intent

interface IntentSource {
    fun getDefaultIntent(): Intent
    fun getNewOrderIntent(): Intent
}
