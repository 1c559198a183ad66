/*
 * start opens the camera once, or reuses it, and streams preview frames to the current processor.
 * stop pauses the preview, and release closes the camera, so a later start opens it again.
 */
package com.rensatra.opti.ui.waypoint.pickup.barcodedetection.camera

import android.hardware.Camera
import android.view.SurfaceHolder
import com.rensatra.opti.ui.waypoint.pickup.barcodedetection.processing.BarcodeProcessor
import java.io.IOException

/**
 * The back camera: opened on the first start, it shows its preview on the given surface and hands
 * every NV21 preview frame to the current processor.
 */
class CameraSource(val overlay: GraphicOverlay) {
    private var camera: Camera? = null
    /**
     * Read for each frame, so updateProcessor takes effect from the next frame; while it is null,
     * frames are dropped.
     */
    private var processor: BarcodeProcessor? = null

    fun updateProcessor(processor: BarcodeProcessor) {
        this.processor = processor
    }

    @Throws(IOException::class)
    internal fun start(holder: SurfaceHolder) {
        // Camera.open() gives null when there is no back camera; that case and any
        // RuntimeException from opening both surface as IOException.
        val camera = camera ?: try {
            Camera.open() ?: throw IOException("No back camera")
        } catch (e: RuntimeException) {
            throw IOException(e)
        }.also { camera = it }
        val size = camera.parameters.previewSize
        camera.setPreviewDisplay(holder)
        camera.setPreviewCallback { data, _ -> processor?.process(data, size.width, size.height) }
        camera.startPreview()
    }

    internal fun stop() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
        }
    }

    fun release() {
        stop()
        camera?.release()
        camera = null
    }
}
