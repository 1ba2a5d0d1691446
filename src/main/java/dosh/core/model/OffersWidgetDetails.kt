/*
 * A widget's content is either a list of activation items with a button, or an empty-state message
 * with a button. deepCopy goes through SectionContentItem.parcelCopy, so changing boost states on
 * the copy's items leaves the original untouched.
 */
package dosh.core.model

import android.os.Parcel
import android.os.Parcelable
import dosh.core.SectionContentItem
import kotlinx.android.parcel.Parcelize

sealed class OffersWidgetDetails : Parcelable {

    @Parcelize
    data class OffersWidget(val offerItems: List<OffersWidgetItem>?, val button: ActionButton?) : OffersWidgetDetails()

    @Parcelize
    data class OffersWidgetEmpty(val title: String?, val description: String?, val button: ActionButton?) : OffersWidgetDetails()

    /** A copy sharing no object with this one (the items' boost states change in place). */
    fun deepCopy(): OffersWidgetDetails = SectionContentItem.parcelCopy(this)
}

/**
 * Only one item kind exists, and it wraps a feed activation item.
 */
sealed class OffersWidgetItem : Parcelable {
    @Parcelize
    data class OffersWidgetItemActivation(val item: SectionContentItem.ContentFeedItemActivation) : OffersWidgetItem()
}
