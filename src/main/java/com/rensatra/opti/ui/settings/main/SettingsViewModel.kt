/*
 * Drives a settings screen by turning the driver's availability and the important-number list from
 * the repository into streams for the switch, the list, the splash screen and error text. Each
 * Boolean pushed into availabilitySubject is written to the repository and answered with a loading
 * resource, then a success or error resource. Both source streams end in replay(1).refCount(), so
 * one upstream subscription is shared by all current subscribers, and late subscribers get the
 * last resource. Phone calls are handed to a PhoneCallViewModel, and its streams are exposed here
 * again.
 */
package com.rensatra.opti.ui.settings.main

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.rensatra.core.driver.data.delivery.ImportantNumber
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.source.AppRepository
import com.rensatra.core.driver.extensions.withPlusPrefix
import com.rensatra.opti.BuildConfig
import com.rensatra.opti.R
import com.rensatra.opti.ui.common.InitializationUiModel
import com.rensatra.opti.ui.common.PhoneCallViewModel
import com.rensatra.opti.ui.settings.main.model.ImportantNumberListItemUiModel
import com.rensatra.opti.ui.settings.main.model.ImportantNumberListUiModel
import com.rensatra.opti.ui.settings.main.model.SwitchPreferenceUiModel
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.TimeUnit

internal class SettingsViewModel(
    application: Application,
    private val appRepository: AppRepository
) : AndroidViewModel(application) {

    /**
     * Each value is a requested availability. Because this is a PublishSubject, values pushed
     * while nothing subscribes to the availability streams are lost. For a request, loading(new)
     * comes first, then the stored value read back after the write. If the write or read fails,
     * the error resource carries the opposite value, so requesting true and failing yields
     * error(false). Requests go through flatMap, so overlapping requests may interleave.
     */
    val availabilitySubject: PublishSubject<Boolean> = PublishSubject.create()

    // The stored availability is emitted first, then every change requested through the subject.
    private val availabilityFlowable: Flowable<Resource<Boolean>> =
        availabilitySubject
            .toFlowable(BackpressureStrategy.MISSING)
            .flatMap { newAvailability ->
                appRepository.setDriverAvailability(newAvailability)
                    .andThen(appRepository.driverAvailabilityFlowable()
                        .take(1)
                        .map { currentAvailability ->
                            Resource.success(currentAvailability)
                        })
                    .onErrorReturn { throwable ->
                        Resource.error(!newAvailability, throwable)
                    }
                    .startWith(Resource.loading(newAvailability))
            }
            .startWith(
                appRepository.driverAvailabilityFlowable()
                    .take(1)
                    .map { available ->
                        Resource.success(available)
                    }
                    .onErrorReturn { throwable ->
                        Resource.error(false, throwable)
                    }
                    .startWith(Resource.loading(false))
            )
            .replay(1)
            .refCount()

    /**
     * Gives the same fixed message for every ERROR resource, whatever caused it.
     */
    private val availabilityErrorMessage: Flowable<String> =
        availabilityFlowable.filter {
            it.status == Status.ERROR
        }
            .map {
                application.getString(R.string.error_unable_to_read_or_write_availability)
            }

    /**
     * While a request is loading, the switch is disabled but already shows the requested value.
     * Success and error both enable it again. The !! relies on every availability resource above
     * being built with a Boolean.
     */
    val settingsUiModel: Flowable<SwitchPreferenceUiModel> =
        availabilityFlowable
            .map { resource ->
                val checked: Boolean
                val enabled: Boolean
                val icon: Int
                when (resource.status) {
                    Status.LOADING -> {
                        checked = resource.data!!
                        enabled = false
                        // A false value shows the work-off icon, and true shows work-on.
                        icon = if (!resource.data) R.drawable.ic_work_off else R.drawable.ic_work_on
                    }
                    else -> {
                        checked = resource.data!!
                        enabled = true
                        icon = if (!resource.data) R.drawable.ic_work_off else R.drawable.ic_work_on
                    }
                }

                SwitchPreferenceUiModel(
                    visible = true,
                    enabled = enabled,
                    checked = checked,
                    iconResId = icon
                )
            }

    /**
     * Emits loading() first, then one success for each list the repository emits. A failure
     * becomes a single error resource, and onErrorReturn then completes the stream.
     */
    private val importantNumbersFlowable: Flowable<Resource<List<ImportantNumber>>> =
        appRepository.getImportantNumbers()
            .map { list ->
                Resource.success(list)
            }.onErrorReturn { throwable ->
                Resource.error(throwable)
            }.startWith(
                Resource.loading()
            )
            .replay(1)
            .refCount()

    private val importantNumbersErrorMessage: Flowable<String> =
        importantNumbersFlowable.filter {
            it.status == Status.ERROR
        }
            .map {
                application.getString(R.string.error_unable_to_read_important_numbers)
            }

    /**
     * Only a SUCCESS with data builds rows. An ERROR gives a hidden, empty list, and LOADING emits
     * nothing, so the list keeps its previous state.
     */
    val importantNumberListUiModel: Flowable<ImportantNumberListUiModel> =
        importantNumbersFlowable
            .flatMap { resource ->
                if (Status.SUCCESS == resource.status && resource.data != null) {
                    resource.data.map {
                        // The same prefixed number goes into both the summary and the tel: URI, so
                        // the number dialled matches the number shown.
                        val formattedPhone = it.phone.withPlusPrefix()
                        ImportantNumberListItemUiModel(
                            key = Date().time.toString(),
                            title = it.title,
                            summary = "${it.name}\n$formattedPhone",
                            action = Uri.parse("tel:$formattedPhone").let { uri ->
                                { onUriSelected(this, uri) }
                            }
                        )
                    }.run {
                        // The list is marked visible only when it has at least one row.
                        Flowable.just(
                            ImportantNumberListUiModel(
                                isNotEmpty(),
                                this
                            )
                        )
                    }
                } else if (Status.ERROR == resource.status) {
                    Flowable.just(ImportantNumberListUiModel(false, emptyList()))
                } else {
                    Flowable.empty()
                }
            }

    /**
     * Currently merges a single source, so its output equals availabilityErrorMessage.
     */
    val availabilityErrorMessages: Flowable<String> =
        Flowable.merge(
            listOf(
                availabilityErrorMessage
            )
        )

    /**
     * Created with the same repository, and it lives as long as this view model.
     */
    val phoneCallViewModel = PhoneCallViewModel(appRepository)

    fun logout() = appRepository.logout()

    /**
     * CALL_PHONE was granted after a failed call: the permission is checked again.
     */
    fun callPermissionGranted() = phoneCallViewModel.acknowledgeError()

    /**
     * Emits URIs that the view should dial.
     */
    val dialPhoneFlowable: Flowable<Uri> = phoneCallViewModel.phoneCallUri

    /**
     * Emits when a call failed, so the view can ask for CALL_PHONE.
     */
    val requestCallPermissionFlowable: Flowable<Boolean> = phoneCallViewModel.phoneCallFailed

    /**
     * While the numbers load, the splash and the loading text stay visible. Any other status hides
     * the splash after 500 ms, for example once the list arrives or fails.
     */
    val initializationUiModel: Flowable<InitializationUiModel> =
        importantNumbersFlowable
            .flatMap { resource ->
                if (Status.LOADING == resource.status) {
                    val loadingText = application.getString(R.string.loading_settings)
                    Flowable.just(
                        InitializationUiModel(
                            splashVisible = true,
                            loadingVisible = true,
                            loadingText = loadingText
                        )
                    )
                } else {
                    Flowable.just(
                        InitializationUiModel(
                            splashVisible = false
                        )
                    ).delay(500, TimeUnit.MILLISECONDS)
                }
            }

    /**
     * Subscribing here and to initializationUiModel shares the numbers source, but each
     * subscription runs its own flatMap and delay.
     */
    val splashVisible: Flowable<Boolean> =
        initializationUiModel
            .map {
                it.splashVisible
            }

    companion object {
        /**
         * Each access builds a new Single, which emits the build's version name when subscribed.
         */
        val versionName: Single<String>
            get() = Single.create<String> { emitter ->
                emitter.onSuccess(BuildConfig.VERSION_NAME)
            }

        /**
         * Always returns true after starting the call, which the row's action passes on as its
         * result.
         */
        fun onUriSelected(viewModel: SettingsViewModel, uri: Uri): Boolean {
            viewModel.phoneCallViewModel.startPhoneCall(uri)
            return true
        }
    }
}
