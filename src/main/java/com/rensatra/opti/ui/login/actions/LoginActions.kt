/*
 * Gathers small callbacks and single-value sources for the login screen. Each Function0 action
 * does one of three things: nothing, push true into the view model's loginActionSubject, or call
 * showCountryCodeMenu on the view model. The two SingleOnSubscribe classes build a display string
 * from app resources and emit it once. Any exception they hit goes to the subscriber through
 * onError instead of being thrown.
 */
package com.rensatra.opti.ui.login.actions

import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.opti.R
import com.rensatra.opti.ui.login.LoginViewModel
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.text.DateFormat
import java.util.Date

class LoginActions {
    /**
     * A stateless singleton for places that need a () -> Unit callback where nothing should
     * happen.
     */
    object IgnoreAction : Function0<Unit>{
        override fun invoke() {
            //ignore action
        }
    }

    /**
     * Pushes true to loginActionSubject, exactly as ShowProgressAction below does.
     */
    class ShowProgressOnLoginAction(private val viewModel: LoginViewModel) : Function0<Unit>{
        override fun invoke() {
            viewModel.loginActionSubject.onNext(true)
        }
    }

    /**
     * Shows the country code menu again, the same call RefreshAction makes.
     */
    class ReloadAction(private val viewModel: LoginViewModel) : Function0<Unit>{
        override fun invoke() {
            viewModel.showCountryCodeMenu()
        }
    }

    object ClearAction : Function0<Unit>{
        override fun invoke() {
            //clear action
        }
    }

    object CloseAction : Function0<Unit>{
        override fun invoke() {
            //close action
        }
    }

    object CancelAction : Function0<Unit>{
        override fun invoke() {
            //cancel action
        }
    }

    object DismissAction : Function0<Unit>{
        override fun invoke() {
            //dismiss action
        }
    }

    class ShowProgressAction(private val viewModel: LoginViewModel) : Function0<Unit>{
        override fun invoke() {
            viewModel.loginActionSubject.onNext(true)
        }
    }

    class RefreshAction(private val viewModel: LoginViewModel) : Function0<Unit>{
        override fun invoke() {
            viewModel.showCountryCodeMenu()
        }
    }

    /**
     * Builds the concurrent-login warning from the Guid in the pair's second slot. The first slot
     * is never read.
     */
    class ConcurrentLoginEmitter(private val viewModel: LoginViewModel, private val guidPair: Pair<*, Guid>) : SingleOnSubscribe<String> {
        override fun subscribe(emitter: SingleEmitter<String>) {
            try {
                var deviceName = guidPair.second.deviceName
                // Upper-cases only the first character, so "tablet" becomes "Tablet". The blank
                // check keeps substring(0,1) from running on an empty name.
                if(deviceName.isNotBlank()){
                    deviceName = StringBuilder().append(deviceName.substring(0,1).toUpperCase()).append(deviceName.substring(1)).toString()
                }
                // Date reads timestamp as epoch milliseconds. The formatter uses the default
                // locale's date-time style.
                val date = Date(guidPair.second.timestamp)
                val format = DateFormat.getDateTimeInstance()
                val formattedDate = format.format(date)
                // deviceName and formattedDate fill the resource string's first and second format
                // arguments, in that order.
                val text = String.format(viewModel.app.getString(R.string.warning_concurrent_login_detected), deviceName, formattedDate)

                emitter.onSuccess(text)
            } catch (ex:Exception){
                // A missing resource or a mismatched format string reaches the subscriber here as
                // an error.
                emitter.onError(ex)
            }
        }
    }

    /**
     * Turns a menu item id into that country's label text.
     */
    class CountryCodeLabelEmitter(private val viewModel: LoginViewModel, private val countryCodeMenuItem: Int) : SingleOnSubscribe<String> {
        override fun subscribe(emitter: SingleEmitter<String>) {
            try {
                // Any id other than ksa, kw or uae yields an empty string, which still arrives
                // through onSuccess rather than as an error.
                val text = when(countryCodeMenuItem){
                    R.id.ksa -> viewModel.app.getString(R.string.menu_ksa)
                    R.id.kw -> viewModel.app.getString(R.string.menu_kw)
                    R.id.uae -> viewModel.app.getString(R.string.menu_uae)
                    else -> ""
                }

                emitter.onSuccess(text)
            } catch (ex:Exception){
                emitter.onError(ex)
            }
        }
    }
}
