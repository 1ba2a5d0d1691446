package dosh.core.model.feed

import android.os.Parcelable
import dosh.core.Location
import dosh.core.model.CardType
import dosh.core.model.CashBackRepresentableDetails
import dosh.core.model.HoursOfOperation
import dosh.core.model.Image
import dosh.core.model.Phone
import kotlinx.android.parcel.Parcelize

/**
 * A store of a brand with its offer, placed on a map.
 */
@Parcelize
data class Venue(val id: String, val brand: Brand, val offer: Offer, val location: Location, val distance: Distance?) : Parcelable {

    @Parcelize
    data class Brand(val id: String, val name: String, val logo: Image?) : Parcelable

    @Parcelize
    data class Offer(val id: String, val cashBack: CashBackRepresentableDetails?) : Parcelable

    @Parcelize
    data class Distance(val formatted: String) : Parcelable
}

/**
 * A participating location of an offer, with its address, phone and hours.
 */
@Parcelize
data class VenueDetails(
    val displayableAddress: String,
    val phone: Phone?,
    val hours: List<HoursOfOperation>,
    val offer: Offer,
    val supportedCardTypes: List<CardType>?,
    val lat: Double?,
    val lon: Double?
) : Parcelable {

    @Parcelize
    data class Offer(val cashBack: CashBackRepresentableDetails?) : Parcelable
}
