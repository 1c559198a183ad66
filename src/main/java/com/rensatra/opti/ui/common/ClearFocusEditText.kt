/*
 * An edit text that drops focus and hides the soft keyboard when the user presses Back or the Done
 * action. Both paths go through the overridden clearFocus, so any other caller of clearFocus also
 * hides the keyboard.
 */
package com.rensatra.opti.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

open class ClearFocusEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs before the keyboard handles Back, so focus clears while the keyboard is still shown.
     * The event still goes to super, whose result is returned.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onEditorAction(actionCode: Int) {
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            clearFocus()
        }
        super.onEditorAction(actionCode)
    }

    override fun clearFocus() {
        super.clearFocus()
        // If the service is not an InputMethodManager, hiding the keyboard is skipped rather than
        // throwing.
        val methodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        methodManager?.hideSoftInputFromWindow(windowToken, 0)
    }

}
