/*
 * Holds parcelable display models for featured feed items. The featured detail shows either a
 * call-to-action button or a cash-back offer with optional activation and expiry. The file also
 * defines the pill, background and descriptor shapes a featured card can use. Each sealed class
 * here has one or two variants, so callers can match them exhaustively.
 */
package dosh.core.model.feed

import android.os.Parcelable
import dosh.core.model.ActionButton
import dosh.core.model.CashBackRepresentableDetails
import dosh.core.model.DynamicColor
import dosh.core.model.Image
import dosh.core.model.OfferItemActivationDetails
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime

sealed class ContentFeedItemFeaturedDetails : Parcelable {

    @Parcelize
    data class Callout(val button: ActionButton, val subtitle: String?) : ContentFeedItemFeaturedDetails()

    /**
     * cashBack is always present and may be any cash-back form, while activationDetails, the
     * preface and expiration are optional.
     */
    @Parcelize
    data class CashBack(
        val activationDetails: OfferItemActivationDetails?,
        val cashBack: CashBackRepresentableDetails,
        val cashBackPreface: String?,
        val expiration: DateTime?
    ) : ContentFeedItemFeaturedDetails()
}

@Parcelize
data class ContentFeedItemOverlayPill(val icon: Image?, val title: String?) : Parcelable

sealed class FeedItemFeaturedBackground : Parcelable {
    @Parcelize
    data class AsImage(val image: Image) : FeedItemFeaturedBackground()
}

@Parcelize
data class ContentFeedSectionPill(val text: String, val textColor: DynamicColor?, val backgroundColor: DynamicColor?) : Parcelable

sealed class Descriptor : Parcelable {
    @Parcelize
    data class ContentFeedItemCardString(val text: String) : Descriptor()

    @Parcelize
    data class FeedItemPill(val text: String, val style: PillStyle) : Descriptor()
}

enum class PillStyle { GREEN, DARK_PURPLE, PINK }
