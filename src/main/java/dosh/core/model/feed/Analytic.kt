package dosh.core.model.feed

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One property the server attaches to an item or an event, reported with it.
 */
@Parcelize
data class Analytic(val key: String, val value: String?) : Parcelable
