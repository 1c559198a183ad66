/*
 * Runs a camera barcode scan for one pickup order and returns the first detected barcode to the
 * calling activity. onCreate injects the factory, gets the view model, builds the camera source
 * over the overlay, and subscribes to close clicks and detected barcodes. onResume attaches a
 * fresh BarcodeProcessor and posts DETECTING. The state observer then starts or stops the camera
 * preview, and viewModel.detecting keeps each start or stop from repeating.
 */
package com.rensatra.opti.ui.waypoint.pickup.barcodedetection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.rensatra.core.driver.ui.rxbinding.clicks
import com.rensatra.opti.App
import com.rensatra.opti.R
import com.rensatra.opti.transition.AnimationUtils
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.camera.CameraSource
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.camera.CameraSourcePreview
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.camera.GraphicOverlay
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.processing.BarcodeProcessor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException

class PickupOrderBarcodeScanningActivity : AppCompatActivity() {

    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var viewModel: BarcodeScanViewModel
    lateinit var cameraSource: CameraSource

    private var currentState: BarcodeScanViewModel.WorkflowState? = null
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The component must fill viewModelFactory before it is used to get the view model; both
        // happen before super.onCreate.
        val component = (application as App).component
        component.inject(this)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(BarcodeScanViewModel::class.java)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pickup_order_barcode_scanning)

        val graphicOverlay = findViewById<GraphicOverlay>(R.id.graphicOverlay)
        cameraSource = CameraSource(graphicOverlay)

        val titleTextView = findViewById<TextView>(R.id.titleTextView)
        // The title is formatted with the order name the caller passed under extra_order_name.
        titleTextView.text = getString(R.string.scan_barcode_title, intent.getStringExtra("extra_order_name"))

        val closeImageView = findViewById<ImageView>(R.id.closeButton)
        disposables.add(closeImageView.clicks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onBackPressed()
                })
        // The first barcode delivered finishes the activity with RESULT_OK. The result echoes the
        // caller's order id, name and expected barcode unchanged and adds the scanned raw value.
        disposables.add(viewModel.detectedBarcodes
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val intent = Intent()
                    intent.putExtra("extra_order_id", this.intent.getStringExtra("extra_order_id"))
                    intent.putExtra("extra_order_name", this.intent.getStringExtra("extra_order_name"))
                    intent.putExtra("extra_order_expected_barcode", this.intent.getStringExtra("extra_order_expected_barcode"))
                    intent.putExtra("extra_order_scanned_barcode", it.rawValue)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    AnimationUtils.slideDown(this)
                })
        // The observer is bound to this activity's lifecycle, so state changes arrive only while
        // it is started.
        viewModel.state.observe(this, WorkflowStateObserver())
    }

    override fun onResume() {
        super.onResume()
        // Resetting both detecting and currentState makes the DETECTING posted below count as a
        // change that reaches startDetection, even when the last state before the pause was also
        // DETECTING.
        viewModel.detecting = false
        currentState = BarcodeScanViewModel.WorkflowState.NOT_STARTED

        val graphicOverlay = findViewById<GraphicOverlay>(R.id.graphicOverlay)
        // Each resume builds a new processor tied to this overlay and the view model and swaps it
        // into the camera source after the overlay is cleared.
        val barcodeProcessor = BarcodeProcessor(graphicOverlay, viewModel)
        cameraSource.overlay.clear()
        cameraSource.updateProcessor(barcodeProcessor)
        viewModel.updateState(BarcodeScanViewModel.WorkflowState.DETECTING)
    }

    override fun onPause() {
        super.onPause()
        currentState = BarcodeScanViewModel.WorkflowState.NOT_STARTED
        stopDetection()
    }

    override fun onDestroy() {
        // Releases the camera source built in onCreate and drops the click and barcode
        // subscriptions.
        cameraSource.release()
        disposables.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AnimationUtils.slideDown(this)
    }

    private fun startDetection() {
        // The flag is set before the preview starts; if starting throws IOException, the camera
        // source is released.
        if (!viewModel.detecting) {
            try {
                viewModel.detecting = true
                val cameraSourcePreview = findViewById<CameraSourcePreview>(R.id.cameraPreview)
                cameraSourcePreview.start(cameraSource)
            } catch (e: IOException) {
                cameraSource.release()
            }
        }
    }

    private fun stopDetection() {
        // The preview is stopped only if a start set the flag, so repeated pauses or stop states
        // do nothing.
        if (viewModel.detecting) {
            viewModel.detecting = false
            val cameraSourcePreview = findViewById<CameraSourcePreview>(R.id.cameraPreview)
            cameraSourcePreview.stop()
        }
    }

    inner class WorkflowStateObserver : Observer<BarcodeScanViewModel.WorkflowState> {

        override fun onChanged(workflowState: BarcodeScanViewModel.WorkflowState?) {
            workflowState?.let {
                // Only a state that differs from currentState is acted on; for example, DETECTING
                // posted twice starts the preview once.
                if (currentState == null || currentState != workflowState) {
                    currentState = workflowState
                    when (workflowState) {
                        // DETECTING and CONFIRMING run the camera, DETECTED, SEARCHING and
                        // SEARCHED stop it, and NOT_STARTED and CONFIRMED leave it as it is.
                        BarcodeScanViewModel.WorkflowState.DETECTING, BarcodeScanViewModel.WorkflowState.CONFIRMING ->
                            startDetection()

                        BarcodeScanViewModel.WorkflowState.DETECTED, BarcodeScanViewModel.WorkflowState.SEARCHED, BarcodeScanViewModel.WorkflowState.SEARCHING -> {
                            stopDetection()
                        }
                        else -> {
                            //no operation
                        }
                    }
                }
            }
        }
    }
}
