/*
 * Shows an alert that another device was forcibly logged out, naming that device when a Guid was
 * passed in. newInstance stores the Guid in the fragment arguments. onCreateDialog builds the
 * dialog with the unformatted message, and onActivityCreated then swaps in a message formatted
 * with the capitalised device name. Without arguments or a Guid, the plain message stays.
 */
package com.rensatra.opti.ui.route.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.opti.BaseDialogFragment
import com.rensatra.opti.R

class ForcedLogoutDialog : BaseDialogFragment() {
    /**
     * The OK button needs a listener but has nothing to do, since AlertDialog dismisses itself on
     * a button click.
     */
    private object NoOpClickListener :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // NO OP
        }
    }

    public override fun onCreateDialog(): Dialog {
        val alertDialogBuilder =
            AlertDialog.Builder(activity)
                .setMessage(R.string.warning_another_device_was_forcibly_logged_out)
                .setNeutralButton(
                    android.R.string.ok,
                    ForcedLogoutDialog.NoOpClickListener
                )
        return alertDialogBuilder.create()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity != null) {
            val args = arguments
            val concurrentLogin =
                if (args != null) args.getParcelable<Guid?>(ForcedLogoutDialog.concurrentLoginArg) else null
            if (concurrentLogin != null) {
                var deviceName = concurrentLogin.deviceName
                // Capitalize the first letter of the device name
                if (deviceName.isNotBlank()) {
                    // Only the first character is upper-cased, using the default locale: "pixel 7"
                    // becomes "Pixel 7". Blank names are left as they are, which also keeps
                    // substring from failing on an empty string.
                    val sb = StringBuilder()
                    val charactersBefore = deviceName.substring(0, 1)
                    deviceName = sb.append(charactersBefore.toUpperCase())
                        .append(deviceName.substring(1))
                        .toString()
                }
                // The same string resource serves as both format and fallback; if formatting
                // throws, the message is shown without the device name.
                val text = try {
                    String.format(
                        getString(R.string.warning_another_device_was_forcibly_logged_out),
                        deviceName
                    )
                } catch (ex: Exception) {
                    getString(R.string.warning_another_device_was_forcibly_logged_out)
                }

                (getDialog() as AlertDialog).setMessage(text)
            }
        }
    }

    companion object {
        private const val concurrentLoginArg = "argument_concurrent_login_guid"

        /**
         * The Guid must be Parcelable, because it is stored with putParcelable and read back with
         * getParcelable under the same key.
         */
        fun newInstance(guid: Guid) = ForcedLogoutDialog().apply { arguments = Bundle().apply { putParcelable(concurrentLoginArg, guid) } }
    }
}
