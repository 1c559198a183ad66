/*
 * ViewGroup that pairs a SurfaceView with a CameraSource. start stores the source and starts it at
 * once if the surface exists; otherwise surfaceCreated starts it. surfaceAvailable records which
 * of the two cases holds.
 */
package com.rensatra.opti.ui.waypoint.pickup.barcodedetection.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import java.io.IOException

/**
 * Shows a camera's preview on a surface under its other children (the overlay). The camera starts
 * once both start was called and the surface exists.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs), SurfaceHolder.Callback {
    /**
     * Added during construction, so children added later, such as the overlay, draw over it.
     */
    private val surfaceView = SurfaceView(context).also {
        addView(it)
        it.holder.addCallback(this)
    }
    private var cameraSource: CameraSource? = null
    private var surfaceAvailable = false

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource) {
        this.cameraSource = cameraSource
        if (surfaceAvailable) cameraSource.start(surfaceView.holder)
    }

    fun stop() {
        cameraSource?.stop()
        // Dropping the reference keeps a later surfaceCreated from restarting the camera.
        cameraSource = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceAvailable = true
        try {
            cameraSource?.start(holder)
        } catch (e: IOException) {
            cameraSource?.release()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceAvailable = false
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Every child gets the full size: with left 0 and right 1080, each child is laid out 1080
        // pixels wide, so the overlay and the surface share coordinates.
        for (i in 0 until childCount) getChildAt(i).layout(0, 0, right - left, bottom - top)
    }
}
