/*
 * Shows one photo full screen. The URI from the "extra_photo_uri" extra is loaded through
 * GlideHelper into a zoomable PhotoView. The back button and the system back action both finish
 * via onBackPressed, which then calls AnimationUtils.slideDown.
 */
package com.rensatra.opti.ui.waypoint.photopreview

import android.net.Uri
import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import com.rensatra.opti.GlideHelper
import com.rensatra.opti.R
import com.rensatra.opti.transition.AnimationUtils
import com.github.chrisbanes.photoview.PhotoView

class PhotoPreviewActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_photo_preview)

    // getParcelableExtra returns null when the extra is absent, and let passes that value to load
    // unchanged.
    intent.getParcelableExtra<Uri>("extra_photo_uri")
      .let { uri ->
        GlideHelper.with(this)
          .load(uri)
          .into(findViewById<PhotoView>(R.id.locationView))
      }

    findViewById<ImageButton>(R.id.backButton).setOnClickListener { onBackPressed() }
  }

  override fun onBackPressed() {
    super.onBackPressed()
    AnimationUtils.slideDown(this)
  }
}
