/*
 * Serves as the base for the app's dialog fragments. The no-argument hook ignores the saved state,
 * so a subclass that needs that state overrides the Bundle version.
 */
package com.rensatra.opti

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * The app's dialogs build their Dialog in the no-argument onCreateDialog() (or override the
 * framework's onCreateDialog(Bundle?) directly) and are shown under their class name.
 */
abstract class BaseDialogFragment : DialogFragment() {

    protected open fun onCreateDialog(): Dialog = super.onCreateDialog(null)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = onCreateDialog()

    /**
     * The tag is the simple class name, so a shown dialog can be found again by that name.
     */
    fun show(manager: FragmentManager) = show(manager, javaClass.simpleName)
}
