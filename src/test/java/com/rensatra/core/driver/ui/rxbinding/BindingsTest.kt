/*
 * Checks the small Rx bindings and view extensions under Robolectric. Each test builds a real view
 * on a themed context, subscribes through a test subscriber or observer, drives the view directly
 * and asserts what was emitted. Disposal is checked too: after it, a binding must stop emitting
 * and let go of its listener.
 */
package com.rensatra.core.driver.ui.rxbinding

import android.view.View
import android.widget.EditText
import androidx.appcompat.R
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import com.rensatra.core.driver.extensions.buildTextWatcherFlowable
import com.rensatra.core.driver.extensions.setVisible
import com.rensatra.core.driver.extensions.withPlusPrefix
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    /**
     * AppCompat widgets such as PopupMenu read theme attributes, so every view here is built on
     * this AppCompat-themed wrapper around the test application rather than on the bare
     * application.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat)

    @Test
    fun textWatcherEmitsTheCurrentTextThenEachEditUntilDisposed() {
        val view = EditText(context).apply { setText("05") }
        // The flowable first emits the text already in the field, "05", before any edit happens.
        val texts = buildTextWatcherFlowable(view).test()
        view.append("1")
        texts.dispose()
        // This append comes after dispose, so "0512" never reaches the subscriber, and only "05"
        // and "051" are expected.
        view.append("2")
        texts.assertValues("05", "051")
    }

    @Test
    fun clicksEmitTheViewAndDisposingReleasesTheListener() {
        val view = View(context)
        val clicks = view.clicks().test()
        view.performClick()
        clicks.dispose()
        clicks.assertValue(view)
        // False here shows that disposing removed the click listener the binding had set.
        assertFalse(view.hasOnClickListeners())
    }

    @Test
    fun menuItemClicksEmitTheItemId() {
        val menu = PopupMenu(context, View(context)).apply { menu.add(0, 7, 0, "KSA") }
        val ids = menu.menuItemClicks().test()
        // Triggering the item with id 7 makes the binding emit that id, not the MenuItem itself.
        menu.menu.performIdentifierAction(7, 0)
        ids.assertValue(7)
    }

    @Test
    fun hiddenViewsGiveUpTheirSpaceAndPhonesGetOnePlus() {
        val view = View(context)
        // Hiding gives GONE rather than INVISIBLE, so the view takes no layout space; setVisible
        // works both as a plain function and as an extension.
        setVisible(view, false)
        assertEquals(View.GONE, view.visibility)
        view.setVisible(true)
        assertEquals(View.VISIBLE, view.visibility)
        // withPlusPrefix adds "+" only when it is missing, so "+966500" stays as it is instead of
        // becoming "++966500".
        assertEquals(listOf("+966500", "+966500"), listOf("966500".withPlusPrefix(), "+966500".withPlusPrefix()))
    }
}
