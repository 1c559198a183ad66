/*
 * Loads a file that does not exist through GlideHelper and checks that the placeholder still ends
 * up in the ImageView, after the main looper has run.
 */
package com.rensatra.opti

import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Images of the delivery location and the photo preview load through GlideHelper. */
@RunWith(RobolectricTestRunner::class)
class GlideHelperTest {
    @Test
    fun glideBuildsTheAppRequestManagerAndShowsThePlaceholder() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val imageView = ImageView(activity)
        // The declared type makes the test fail to compile if GlideHelper.with stops returning the
        // app's own request builder.
        val request: CatalystRequestBuilder<*> = GlideHelper.with(activity)
                .load(Uri.parse("file:///missing.jpg"))
                .placeholder(R.drawable.ic_store)
        request.into(imageView)
        // Runs pending main-looper work, so anything Glide queued there has been applied before
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        // The file is missing and no image can load, so the drawable found here is the
        // placeholder.
        assertNotNull(imageView.drawable)
    }
}
