/*
 * Parcelable state of an offer's activation, including the cash back before activation and its
 * analytics, plus an offer's more-info title and HTML.
 */
package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OfferItemActivationDetails(
    val activated: Boolean,
    val activationId: String,
    val before: CashBackRepresentableDetails?,
    val analyticEvent: UrlActionAnalytics?
) : Parcelable

@Parcelize
data class OfferMoreInfo(val title: String?, val html: String?, val analyticEvent: UrlActionAnalytics?) : Parcelable
