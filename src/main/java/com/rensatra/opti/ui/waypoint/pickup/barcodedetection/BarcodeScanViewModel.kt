/*
 * Holds the scan workflow state as LiveData and relays barcodes pushed into detectedBarcodeSubject
 * as a single Flowable. detecting is a plain flag that the scanning screen sets when the camera
 * preview starts and clears when it stops.
 */
package com.rensatra.opti.ui.waypoint.pickup.barcodedetection

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.PublishSubject

class BarcodeScanViewModel(application: Application) : AndroidViewModel(application) {

    enum class WorkflowState {
        NOT_STARTED,
        DETECTING,
        DETECTED,
        CONFIRMING,
        CONFIRMED,
        SEARCHING,
        SEARCHED
    }

    internal val state: MutableLiveData<WorkflowState> = MutableLiveData()

    var detecting = false
    val detectedBarcodeSubject: PublishSubject<FirebaseVisionBarcode> = PublishSubject.create()

    // Only the most recent barcode is kept when the consumer falls behind
    val detectedBarcodes: Flowable<FirebaseVisionBarcode> =
            detectedBarcodeSubject.toFlowable(BackpressureStrategy.LATEST)

    fun updateState(workflowState: WorkflowState) {
        // postValue lets callers off the main thread update state; if several values are posted
        // before delivery, observers see only the last one.
        state.postValue(workflowState)
    }
}
