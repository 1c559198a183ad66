/*
 * Round-trips a Coordinate extra through an Intent written to a Parcel and checks that the value
 * read back equals the one written.
 */
package com.rensatra.core.driver.data.delivery

import android.content.Intent
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The expanded map receives its coordinate through an intent, so through a parcel. */
@RunWith(RobolectricTestRunner::class)
class CoordinateParcelTest {
    @Test
    fun coordinateKeepsLatitudeAndLongitudeApart() {
        val parcel = Parcel.obtain()
        Intent().putExtra("extra_coordinate", Coordinate(24.7136, 46.6753)).writeToParcel(parcel, 0)
        // Writing leaves the position at the end; rewinding lets createFromParcel read from the
        // start.
        parcel.setDataPosition(0)
        val intent = Intent.CREATOR.createFromParcel(parcel)
        intent.setExtrasClassLoader(Coordinate::class.java.classLoader)
        // Latitude and longitude differ here, so swapping them would fail this equality.
        assertEquals(Coordinate(24.7136, 46.6753), intent.getParcelableExtra<Coordinate>("extra_coordinate"))
        parcel.recycle()
    }
}
