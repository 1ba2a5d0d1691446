/*
 * A latitude and longitude pair that Parcelize makes Parcelable.
 */
package dosh.core

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Location(val lat: Double, val lon: Double) : Parcelable
