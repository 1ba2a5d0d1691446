package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Read by Gson from push payloads: the field names are part of that format.
 */
@Parcelize
data class Image(val url: String, val scalingMode: ScalingMode) : Parcelable {
    enum class ScalingMode { FIT, FILL, UNKNOWN }
}
