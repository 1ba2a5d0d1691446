package dosh.core.model.feed

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * What the current feed was asked with: the chosen segment.
 */
@Parcelize
data class FeedContext(val segmentId: String?) : Parcelable {

    @Parcelize
    data class ShowByOption(val id: String, val options: List<String>) : Parcelable
}
