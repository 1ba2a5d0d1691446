package dosh.core.model

import android.os.Parcelable
import dosh.core.Location
import kotlinx.android.parcel.Parcelize

/**
 * A venue of a brand with an offer, as a pin on the offers map.
 */
@Parcelize
data class OffersMapMarkerData(
    val name: String,
    val brandId: String,
    val venueId: String,
    val location: Location,
    val icon: Image?,
    val distance: String?,
    val brandOfferNearbyDetails: BrandOfferNearbyDetails
) : Parcelable {

    @Parcelize
    data class BrandOfferNearbyDetails(val id: String, val cashBack: CashBackRepresentableDetails?) : Parcelable
}
