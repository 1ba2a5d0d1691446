/*
 * Parcelable feed models: offer categories with optional banners, and rows of newly listed brand
 * offers, each with its cash back and card image.
 */
package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OfferCategory(val id: String, val title: String, val banner: Image?) : Parcelable

@Parcelize
data class OfferCategoryRow(val categories: List<OfferCategory>) : Parcelable

@Parcelize
data class NewOnDoshOffer(val brandId: String, val brandName: String, val cashBack: CashBackRepresentableDetails, val card: Image?) : Parcelable

@Parcelize
data class NewOnDoshRow(val newOnDoshOffer: List<NewOnDoshOffer>) : Parcelable
