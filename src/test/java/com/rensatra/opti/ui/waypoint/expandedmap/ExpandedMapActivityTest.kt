/*
 * Launches the full-screen map activity with a coordinate extra and checks that the map camera is
 * centred there. It then checks that choosing a layer from the activity's popup menu changes the
 * map type.
 */
package com.rensatra.opti.ui.waypoint.expandedmap

import android.content.Intent
import android.os.Looper
import androidx.appcompat.widget.PopupMenu
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.rensatra.core.driver.data.delivery.Coordinate
import com.rensatra.opti.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpandedMapActivityTest {
    @Test
    fun theMapCentresOnTheGivenPlaceAndSwitchesToTheChosenLayer() {
        val activity = Robolectric.buildActivity(ExpandedMapActivity::class.java,
                Intent().putExtra("extra_coordinate", Coordinate(24.1, 46.2))).setup().get()
        lateinit var map: GoogleMap
        (activity.supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).getMapAsync { map = it }
        // Idling the main looper lets the map callback run, so map is assigned before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LatLng(24.1, 46.2), map.cameraPosition.target)
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType)

        // The layer menu is a private field read by reflection. performIdentifierAction then runs
        // the hybrid item as if it were tapped.
        val layers = ExpandedMapActivity::class.java.getDeclaredField("popupMenu").apply { isAccessible = true }.get(activity) as PopupMenu
        layers.menu.performIdentifierAction(R.id.hybridMap, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
    }
}
