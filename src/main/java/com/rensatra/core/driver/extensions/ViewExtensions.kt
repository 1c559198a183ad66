/*
 * Shows a view, or hides it with GONE so that it takes up no layout space.
 */
package com.rensatra.core.driver.extensions

import android.view.View

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)
