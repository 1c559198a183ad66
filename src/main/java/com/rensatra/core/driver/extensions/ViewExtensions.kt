package com.rensatra.core.driver.extensions

import android.view.View

/**
 * False uses GONE, which also frees the view's layout space.
 */
fun View.setVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
