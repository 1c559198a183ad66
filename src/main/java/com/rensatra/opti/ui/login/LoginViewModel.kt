/*
 * Drives a login screen with RxJava streams. The view pushes country, login and password input
 * into the public subjects, and each value on the login action subject turns the latest input into
 * credentials. Those credentials run a device-id step, a token request and a workspace sign-in,
 * which yield loading, success or error resources. One shared stream of those resources feeds a
 * success-only flowable and a status UI model, and that model is merged with a validation UI model
 * built from the same input. Separately, guid conflicts from the repository are checked against
 * the locally stored guid and turned into warning messages.
 */
package com.rensatra.opti.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bugsnag.android.Bugsnag
import com.rensatra.core.driver.data.delivery.Credentials
import com.rensatra.core.driver.data.delivery.Guid
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.data.source.GuidSaveFunction
import com.rensatra.core.driver.data.source.WorkspaceSignInFunction
import com.rensatra.core.driver.data.source.catalyst.CatalystService
import com.rensatra.core.driver.data.source.catalyst.exception.NotAuthorizedException
import com.rensatra.core.driver.data.source.catalyst.model.JSONTokenRequest
import com.rensatra.core.driver.data.source.os.DeviceIdSource.DeviceIdEmitter
import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.ui.login.actions.LoginActions.CancelAction
import com.rensatra.opti.ui.login.actions.LoginActions.ClearAction
import com.rensatra.opti.ui.login.actions.LoginActions.CloseAction
import com.rensatra.opti.ui.login.actions.LoginActions.ConcurrentLoginEmitter
import com.rensatra.opti.ui.login.actions.LoginActions.CountryCodeLabelEmitter
import com.rensatra.opti.ui.login.actions.LoginActions.DismissAction
import com.rensatra.opti.ui.login.actions.LoginActions.IgnoreAction
import com.rensatra.opti.ui.login.actions.LoginActions.RefreshAction
import com.rensatra.opti.ui.login.actions.LoginActions.ReloadAction
import com.rensatra.opti.ui.login.actions.LoginActions.ShowProgressAction
import com.rensatra.opti.ui.login.actions.LoginActions.ShowProgressOnLoginAction
import com.rensatra.opti.ui.login.model.LoginUiModel
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import org.reactivestreams.Publisher
import java.net.UnknownHostException

class LoginViewModel(
        application: Application,
        val appRepository: AppRepository
) : AndroidViewModel(application) {
    /**
     * Used only to resolve string resources for labels, country codes and error texts.
     */
    val app: App = getApplication()
    /**
     * concatMapMaybe checks conflicts one at a time in arrival order, and onErrorComplete drops a
     * conflict whose local guid lookup fails instead of ending the warning stream. A conflict
     * passes when its first component equals the stored guid.
     */
    val concurrentLoginWarningFlowable: Flowable<String> = appRepository.guidConflictFlowable
            // A conflict is shown only while its local guid is still the one this device has stored
            .concatMapMaybe { conflict ->
                appRepository.preferencesService.localGuid().filter { it == conflict.first }.map { conflict }.onErrorComplete()
            }
            .flatMap {
                // Each conflict that passes becomes one message from ConcurrentLoginEmitter, which
                // receives this view model. flatMap merges these one-item flowables, so messages
                // from separate conflicts are not kept in order.
                Single.create<String>(ConcurrentLoginEmitter(this, it))
                        .flatMapPublisher(WarningMessageMapper)
                        .startWith(Flowable.empty())
            }
    /**
     * Each onNext starts one login attempt and the Boolean value is ignored. Presses made while
     * nothing subscribes to the shared login stream are lost.
     */
    val loginActionSubject: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Holds the menu item id of the chosen country and replays it to every new subscriber.
     */
    val selectedCountryCodeSubject: BehaviorSubject<Int> = BehaviorSubject.create()
    /**
     * Each subscriber gets R.id.ksa first and then the subject's current value. In the
     * combineLatest calls below this source is subscribed first, so a replayed choice replaces ksa
     * before the text sources report.
     */
    private val selectedCountryCodeMenuItem: Flowable<Int> = selectedCountryCodeSubject
            .toFlowable(BackpressureStrategy.LATEST)
            .startWith(R.id.ksa)
    /**
     * concatMapSingle keeps labels in the same order as the selections, and the first label is
     * always for ksa.
     */
    val countryCodeTitleFlowable: Flowable<String> = selectedCountryCodeMenuItem
            .concatMapSingle { Single.create<String>(CountryCodeLabelEmitter(this, it)) }
    private val showCountryCodeMenuSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * LATEST keeps only the newest open request if the view falls behind.
     */
    val showCountryCodeMenuFlowable: Flowable<Unit> = showCountryCodeMenuSubject.toFlowable(BackpressureStrategy.LATEST)
    val loginTextSubject: BehaviorSubject<String> = BehaviorSubject.create()
    /**
     * MISSING adds no buffering or dropping, so downstream operators must keep up with typing.
     */
    private val loginTextFlowable: Flowable<String> = loginTextSubject.toFlowable(BackpressureStrategy.MISSING)
    val passwordTextSubject: BehaviorSubject<String> = BehaviorSubject.create()
    private val passwordTextFlowable: Flowable<String> = passwordTextSubject.toFlowable(BackpressureStrategy.MISSING)
    /**
     * flatMap lets a second press start a new attempt while an earlier one is still running, and
     * their resources interleave. share() gives loginSuccessFlowable and loginStatusUiModel one
     * upstream subscription, so a single press sends a single request.
     */
    private val loginFlowable: Flowable<Resource<Guid>> = loginActionSubject
            .toFlowable(BackpressureStrategy.MISSING)
            .flatMap {
                // combineLatest waits until every source has a value. The country code always has
                // one through its startWith, and the BehaviorSubjects replay the current text.
                // take(1) ends this inner stream with the credentials of this press, so typing
                // afterwards sends nothing until the next press.
                Flowable.combineLatest(
                        selectedCountryCodeMenuItem,
                        loginTextFlowable,
                        passwordTextFlowable,
                        Function3 { menuItem: Int, login: String, password: String ->
                            Credentials(
                                    when (menuItem) {
                                        // replaceFirst drops the leading zero of a local number
                                        // before the country code is added, so "0512345678" is
                                        // sent as the code followed by "512345678". It changes the
                                        // "05" at the start only.
                                        R.id.ksa -> app.getString(R.string.country_code_ksa) + login.replaceFirst("^05".toRegex(), "5")
                                        // kw numbers are sent unchanged, and any other menu id
                                        // gives an empty username.
                                        R.id.kw -> app.getString(R.string.country_code_kw) + login
                                        // Same leading-zero rule as ksa, with the uae code in
                                        // front.
                                        R.id.uae -> app.getString(R.string.country_code_uae) + login.replaceFirst("^05".toRegex(), "5")
                                        else -> ""
                                    },
                                    password
                            )
                        }
                )
                        .distinctUntilChanged()
                        .take(1)
                        .flatMap {
                            // Built anew for each press, so the device-id step repeats on every
                            // attempt. It only runs once the andThen chain below is subscribed,
                            // and it has no scheduler of its own here.
                            val saveGuidCompletable: Completable = Single.create(DeviceIdEmitter)
                                    .flatMapCompletable(GuidSaveFunction(appRepository))
                            // Only this request is moved to the io scheduler through subscribeOn,
                            // and it is subscribed only after the device-id step completes.
                            val loginSingle = Single.just(JSONTokenRequest(it.username, it.password))
                                    .subscribeOn(Schedulers.io())
                                    .flatMap(CatalystService.TokenRequestMapper(appRepository.catalystService))
                            // The device GUID step must complete before the token request starts.
                            // If WorkspaceSignInFunction completes empty, success is emitted without a
                            // Guid. Errors are reported and then turned into an ERROR resource, so
                            // the shared stream never terminates on a failed login.
                            saveGuidCompletable
                                    .andThen(loginSingle.flatMapMaybe(WorkspaceSignInFunction(appRepository)))
                                    .flatMapPublisher(GuidToSuccessMapper)
                                    .switchIfEmpty(Flowable.just(Resource.success()))
                                    .doOnError(LoginErrorLogger)
                                    .onErrorReturn(ErrorToResourceMapper)
                        }
                        .startWith(Resource.loading())
            }
            .share()
    /**
     * Emits only SUCCESS resources, which may carry no Guid when the sign-in completed empty.
     */
    val loginSuccessFlowable: Flowable<Resource<Guid>> = loginFlowable.filter(SuccessStatusPredicate)
    /**
     * Recomputed on every change of country, login or password. With kw and "1234567", it shows
     * the eight-digit error and disables the button. With "12345678" and password "x", it clears
     * the error and enables the button, so request becomes ShowProgressOnLoginAction.
     */
    private val loginValidationUiModel: Flowable<LoginUiModel> = Flowable.combineLatest(
            selectedCountryCodeMenuItem,
            loginTextFlowable,
            passwordTextFlowable,
            Function3 { menuItem: Int, login: String, password: String ->
                val loginError: String = when {
                    // Blank input shows no error, but the button stays disabled. ksa and uae need
                    // 10 digits, which includes the leading zero that replaceFirst strips. kw needs 8
                    // digits and is sent unchanged.
                    R.id.ksa == menuItem && login.isNotBlank() && !"^\\d{10}$".toRegex().matches(login) -> app.getString(R.string.error_number_must_be_ten_digits)
                    R.id.kw == menuItem && login.isNotBlank() && !"^\\d{8}$".toRegex().matches(login) -> app.getString(R.string.error_number_must_be_eight_digits)
                    R.id.uae == menuItem && login.isNotBlank() && !"^\\d{10}$".toRegex().matches(login) -> app.getString(R.string.error_number_must_be_ten_digits)
                    else -> ""
                }
                // The button needs a non-blank login with no format error and a non-blank
                // password.
                val isButtonEnabled: Boolean = (login.isNotBlank() && loginError.isBlank()) && password.isNotBlank()
                LoginUiModel(
                        isButtonEnabled,
                        app.getString(R.string.button_login),
                        dismissProgressDialog = false,
                        errorDialogEnabled = false,
                        errorMessage = "",
                        loginError = loginError,
                        passwordError = false,
                        isCountryCodeMenuEnabled = true,
                        isLoginEditTextEnabled = true,
                        isPasswordEditTextEnabled = true,
                        loginErrorListener = ReloadAction(this),
                        request = if (isButtonEnabled) ShowProgressOnLoginAction(this) else IgnoreAction
                )
            }
    )

    /**
     * Maps each login resource to a screen state, and any status other than SUCCESS or ERROR, such
     * as the initial loading resource, falls to the else branch. That branch disables every input,
     * sets dismissProgressDialog and passwordError, and uses DismissAction and CancelAction.
     */
    private val loginStatusUiModel: Flowable<LoginUiModel> = loginFlowable.map {
        when (it.status) {
            // Fields are re-enabled but the button stays disabled. Because the streams are merged,
            // it stays that way until a new country or text value makes the validation model emit
            // again.
            Status.SUCCESS -> LoginUiModel(
                    isButtonEnabled = false,
                    loginButtonText = app.getString(R.string.button_login),
                    dismissProgressDialog = false,
                    errorDialogEnabled = false,
                    errorMessage = "",
                    loginError = "",
                    passwordError = false,
                    isCountryCodeMenuEnabled = true,
                    isLoginEditTextEnabled = true,
                    isPasswordEditTextEnabled = true,
                    loginErrorListener = CloseAction,
                    request = ClearAction
            )
            // The button and error dialog are enabled, and the message depends on the error type.
            // An UnknownHostException gives the no-internet text, a NotAuthorizedException gives
            // the wrong-credentials text, and anything else gives the generic text.
            Status.ERROR -> LoginUiModel(
                    isButtonEnabled = true,
                    loginButtonText = app.getString(R.string.button_login),
                    dismissProgressDialog = false,
                    errorDialogEnabled = true,
                    errorMessage = when (it.error) {
                        is NotAuthorizedException -> app.getString(R.string.error_wrong_credentials)
                        is UnknownHostException -> app.getString(R.string.error_no_internet_connection)
                        else -> app.getString(R.string.error_undefined_error_occurred)
                    },
                    loginError = "",
                    passwordError = false,
                    isCountryCodeMenuEnabled = true,
                    isLoginEditTextEnabled = true,
                    isPasswordEditTextEnabled = true,
                    loginErrorListener = RefreshAction(this),
                    request = ShowProgressAction(this)
            )
            else -> LoginUiModel(
                    isButtonEnabled = false,
                    loginButtonText = "",
                    dismissProgressDialog = true,
                    errorDialogEnabled = false,
                    errorMessage = "",
                    loginError = "",
                    passwordError = true,
                    isCountryCodeMenuEnabled = false,
                    isLoginEditTextEnabled = false,
                    isPasswordEditTextEnabled = false,
                    loginErrorListener = DismissAction,
                    request = CancelAction
            )
        }
    }
    /**
     * Whichever source emitted last decides what the screen shows, and the two sources are not
     * ordered against each other.
     */
    val uiModelFlowable: Flowable<LoginUiModel> = Flowable.merge(listOf(loginValidationUiModel, loginStatusUiModel))

    /**
     * Reports every failed attempt to Bugsnag before ErrorToResourceMapper turns it into an ERROR
     * resource.
     */
    private object LoginErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Bugsnag.notify(throwable)
        }
    }

    /**
     * Turning the error into a value keeps the shared login stream alive for later presses.
     */
    private object ErrorToResourceMapper : Function<Throwable, Resource<Guid>> {
        override fun apply(throwable: Throwable): Resource<Guid> = Resource.error(throwable)
    }

    /**
     * Wraps a signed-in guid in a one-item flowable so that flatMapPublisher can emit a success
     * resource carrying it.
     */
    private object GuidToSuccessMapper : Function<Guid, Publisher<Resource<Guid>>> {
        override fun apply(guid: Guid): Publisher<Resource<Guid>> = Flowable.just(Resource.success(guid))
    }

    /**
     * Passes only resources whose status is SUCCESS, which leaves loading and error resources out
     * of loginSuccessFlowable.
     */
    private object SuccessStatusPredicate : Predicate<Resource<Guid>> {
        override fun test(resource: Resource<Guid>): Boolean {
            return Status.SUCCESS == resource.status
        }
    }

    /**
     * Wraps one warning text as a single-item flowable for flatMapPublisher.
     */
    private object WarningMessageMapper : Function<String, Flowable<String>> {
        override fun apply(message: String) = Flowable.just(message)
    }

    /**
     * Emits a menu request through the subject. As a PublishSubject, it does not replay the
     * request to views that subscribe later.
     */
    fun showCountryCodeMenu() = showCountryCodeMenuSubject.onNext(Unit)
}
