/*
 * An image carried as a serialized string, with a scale factor and an optional tint.
 */
package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Base64Image(val serializedImage: String, val scaleFactor: Float, val tintColor: DynamicColor?) : Parcelable
