/*
 * Parcelable welcome offer with an id, image and title that are always present, plus optional
 * analytics, fixed cash back and UrlAction.
 */
package dosh.core.model.feed

import android.os.Parcelable
import dosh.core.model.CashBackRepresentableDetails
import dosh.core.model.Image
import dosh.core.model.UrlAction
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WelcomeOfferDetails(
    val id: String,
    val analytics: List<Analytic>?,
    val image: Image,
    val title: String,
    val cashBack: CashBackRepresentableDetails.CashBackFixedDetails?,
    val action: UrlAction?
) : Parcelable
