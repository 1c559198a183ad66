/*
 * Carries an id, device name and timestamp across Android Parcels. writeToParcel writes the three
 * fields in a fixed order, and Creator reads them back in that same order, so both must change
 * together.
 */
package com.rensatra.core.driver.data.delivery

import android.os.Parcel
import android.os.Parcelable

data class Guid(val id: String, val deviceName: String, val timestamp: Long) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(deviceName)
        parcel.writeLong(timestamp)
    }

    class Creator : Parcelable.Creator<Guid> {
        override fun createFromParcel(source: Parcel): Guid {
            // The !! throws if a string slot in the parcel reads back as null.
            return Guid(source.readString()!!, source.readString()!!, source.readLong())
        }

        override fun newArray(size: Int): Array<Guid?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Guid> = Creator()
    }
}
