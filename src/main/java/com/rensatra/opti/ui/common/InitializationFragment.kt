/*
 * Shows a loading or error screen drawn from one InitializationUiModel. The layout is inflated in
 * onCreateView, which subclasses cannot override. bindModel then looks up each view and applies
 * visibility, texts and the button's click action. bindModel calls requireView, so it must run
 * only between onCreateView and onDestroyView.
 */
package com.rensatra.opti.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.rensatra.core.driver.extensions.setVisible
import com.rensatra.opti.R

open class InitializationFragment : Fragment() {

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_initialization, container, false)
    }

    fun bindModel(model: InitializationUiModel) {

        val loadingLayout = requireView().findViewById<LinearLayout>(R.id.loadingLayout)
        loadingLayout.setVisible(model.loadingVisible)

        val loadingTextView = requireView().findViewById<TextView>(R.id.loadingTextView)
        loadingTextView.text = model.loadingText

        val errorLayout = requireView().findViewById<LinearLayout>(R.id.errorLayout)
        errorLayout.setVisible(model.errorVisible)

        val errorTextView = requireView().findViewById<TextView>(R.id.errorTextView)
        errorTextView.text = model.errorText

        val errorButton = requireView().findViewById<Button>(R.id.errorButton)
        errorButton.text = model.errorButtonText
        // Each bind replaces the previous click action with the new model's lambda.
        errorButton.setOnClickListener { model.errorButtonClickListener() }
        // A blank button text hides the button, so the default empty string leaves only the
        // message.
        errorButton.visibility = if (model.errorButtonText.isNotBlank()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
