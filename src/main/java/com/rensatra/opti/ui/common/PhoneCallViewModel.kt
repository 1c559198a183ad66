package com.rensatra.opti.ui.common

import android.net.Uri
import com.rensatra.core.driver.data.delivery.Resource
import com.rensatra.core.driver.data.delivery.Status
import com.rensatra.core.driver.data.source.AppRepository
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject

class PhoneCallViewModel(private val appRepository: AppRepository) {

    private val callActionSubject = PublishSubject.create<Uri>()
    /**
     * MISSING applies no buffering, so downstream has to keep up with call requests.
     */
    private val callActionFlowable = callActionSubject.toFlowable(BackpressureStrategy.MISSING)

    // Each requested call waits for the phone permission result; pending states emit nothing
    // switchMap: a newer call ends the wait of an earlier one, so one grant places one call
    private val startPhoneCallFlowable = callActionFlowable.switchMap { uri ->
        appRepository.callPhonePermission.flatMap { resource ->
            when {
                Status.SUCCESS == resource.status -> Flowable.just(Resource.success(uri))
                // The error is emitted as a value rather than terminating, so the stream keeps
                // serving later calls.
                Status.ERROR == resource.status -> Flowable.just(Resource.error<Uri>(resource.error!!))
                else -> Flowable.never()
            }
        }
    }

    /**
     * This stream and phoneCallFailed subscribe separately, each starting its own permission
     * subscription for every call.
     */
    val phoneCallUri = startPhoneCallFlowable
        .filter { Status.SUCCESS == it.status && it.data != null }
        .map { it.data!! }

    val phoneCallFailed = startPhoneCallFlowable
        .filter { Status.ERROR == it.status }
        .map { true }

    fun startPhoneCall(uri: Uri) {
        // PublishSubject does not replay, so a call requested before anything subscribes is lost.
        callActionSubject.onNext(uri)
    }

    fun acknowledgeError() {
        appRepository.permissionsService.callPhoneRequests.onNext(true)
    }
}
