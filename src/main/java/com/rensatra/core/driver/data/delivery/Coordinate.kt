/*
 * Latitude/longitude pair that can be passed through a Parcel, written and read as two doubles.
 */
package com.rensatra.core.driver.data.delivery

import android.os.Parcel
import android.os.Parcelable

data class Coordinate(val lat: Double, val lng: Double): Parcelable  {

    companion object CREATOR : Parcelable.Creator<Coordinate> {
        /**
         * Reads lat and then lng, the same order writeToParcel writes them; changing one order
         * without the other swaps the values.
         */
        override fun createFromParcel(parcel: Parcel) =
            Coordinate(parcel.readDouble(), parcel.readDouble())

        override fun newArray(size: Int) = arrayOfNulls<Coordinate>(size)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
    }

    override fun describeContents() = 0
}
