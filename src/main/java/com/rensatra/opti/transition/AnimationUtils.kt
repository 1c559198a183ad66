/*
 * Sets paired slide animations, upward or downward, for an activity's pending transition.
 */
package com.rensatra.opti.transition

import android.app.Activity
import com.rensatra.opti.R

object AnimationUtils {

    @JvmStatic
    fun slideUp(activity: Activity) {
        // Takes effect only when called right after startActivity or finish.
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    @JvmStatic
    fun slideDown(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
    }
}
