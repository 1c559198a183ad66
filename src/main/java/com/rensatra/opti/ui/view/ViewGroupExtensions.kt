/*
 * Inflates a layout with this group as parent for its layout params, without attaching it.
 */
package com.rensatra.opti.ui.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutRes: Int): View {
    val inflater = LayoutInflater.from(context)
    return inflater.inflate(layoutRes, this, false)
}
