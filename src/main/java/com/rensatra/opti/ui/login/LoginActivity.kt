/*
 * Runs the login screen by linking its views to LoginViewModel through RxJava streams. Edits to
 * the username and password fields, and picks from the country-code popup, are pushed into the
 * view model's subjects. The view model's flowables for UI state, warnings, the country-code
 * title, showing the menu and login success are observed on the main thread and applied to the
 * views. All subscriptions go into one CompositeDisposable that is cleared in onDestroy. A
 * successful login opens RouteActivity as a fresh task and finishes this activity.
 */
package com.rensatra.opti.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.extensions.buildTextWatcherFlowable
import com.rensatra.core.driver.extensions.setVisible
import com.rensatra.core.driver.ui.rxbinding.menuItemClicks
import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.ui.login.model.LoginUiModel
import com.rensatra.opti.ui.route.RouteActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity() {

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  private lateinit var viewModel: LoginViewModel

  private lateinit var countryCodeMenu: PopupMenu

  private val disposables = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Injection must run before the view model is built, because viewModelFactory is lateinit and
    // reading it earlier throws.
    setContentView(R.layout.activity_login)
    (application as App).component.inject(this)

    // The popup is anchored to the country-code layout and must exist before the subscriptions
    // below call show() on it or listen for its item clicks.
    countryCodeMenu = PopupMenu(this, countryCodeTextInputLayout).apply {
      menuInflater.inflate(R.menu.menu_country_codes, menu)
    }

    viewModel = ViewModelProviders.of(this, viewModelFactory)[LoginViewModel::class.java]

    disposables.add(
      viewModel
        .concurrentLoginWarningFlowable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          showWarning(this, it)
        }
    )

    disposables.add(
      viewModel
        .showCountryCodeMenuFlowable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          countryCodeMenu.show()
        }
    )

    // Each text change is sent to the view model as a plain String, so it does not keep the
    // editable text object.
    disposables.add(
      buildTextWatcherFlowable(usernameTextView)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          viewModel.loginTextSubject.onNext(it.toString())
        }
    )

    disposables.add(
      buildTextWatcherFlowable(passwordTextView)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          viewModel.passwordTextSubject.onNext(it.toString())
        }
    )

    disposables.add(
      viewModel
        .loginSuccessFlowable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          // The Guid may be null and is passed on unchanged as an intent extra.
          navigateToRoute(this, it.data)
        }
    )

    disposables.add(
      viewModel
        .uiModelFlowable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          renderUiModel(this, it)
        }
    )

    disposables.add(
      viewModel
        .countryCodeTitleFlowable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          countryCodeEditText.setText(it)
        }
    )

    disposables.add(
      countryCodeMenu
        .menuItemClicks()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        viewModel.selectedCountryCodeSubject.onNext(it)

      }
    )
  }

  override fun onDestroy() {
    // Clearing the subscriptions stops view-model events from reaching views after they are
    // destroyed.
    disposables.clear()
    super.onDestroy()
  }

  // Holds the model it was built with; renderUiModel replaces the listener on every render, so a
  // click runs the action from the latest model.
  private class LoginClickListener(private val uiModel: LoginUiModel) : View.OnClickListener {
    override fun onClick(view: View?) {
      uiModel.loginAction.invoke()
    }
  }

  private class CountryCodeClickListener(private val uiModel: LoginUiModel) : View.OnClickListener {
    override fun onClick(view: View?) {
      uiModel.countryCodeAction.invoke()
    }
  }

  companion object {
    private fun renderUiModel(activity: LoginActivity, uiModel: LoginUiModel) {
      activity.loginButton.isEnabled = uiModel.loginButtonEnabled
      activity.loginButton.text = uiModel.loginButtonText
      // INVISIBLE rather than GONE keeps the view's space in the layout, so other views do not
      // shift when it toggles.
      activity.progressBar.visibility = if(uiModel.progressVisible) {
        View.VISIBLE
      } else {
        View.INVISIBLE
      }
      activity.errorTextView.visibility = if(uiModel.errorTextVisible) {
        View.VISIBLE
      } else {
        View.INVISIBLE
      }
      activity.errorTextView.text = uiModel.errorText

      // Focus is cleared only when the model asks for it, so ordinary renders leave the cursor
      // where it is.
      if(uiModel.clearFocus) {
        activity.usernameTextView.clearFocus()
        activity.passwordTextView.clearFocus()
      }

      activity.countryCodeEditText.isEnabled = uiModel.countryCodeEditTextEnabled
      activity.countryCodeEditText.setOnClickListener(CountryCodeClickListener(uiModel))
      activity.usernameTextInputLayout.error = uiModel.usernameValidationErrorText
      activity.usernameTextView.isEnabled = uiModel.usernameTextViewEnabled
      activity.passwordTextView.isEnabled = uiModel.passwordTextViewEnabled
      activity.loginButton.setOnClickListener(LoginClickListener(uiModel))
    }

    private fun navigateToRoute(activity: LoginActivity, guid: Guid?) {
      Intent(activity, RouteActivity::class.java).run {
        // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back on the route
        // screen does not return to login.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        putExtra("extra_concurrent_login_guid", guid)
        activity.startActivity(this)
        activity.finish()
      }
    }

    private fun showWarning(activity: LoginActivity, message: String) {
      setVisible(activity.warningTextView, true)
      activity.warningTextView.text = message
    }
  }
}
