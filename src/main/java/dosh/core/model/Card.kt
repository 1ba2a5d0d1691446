package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Card(val cardId: String, val last4: String, val cardNetwork: CardNetwork, val cardName: String?) : Parcelable

enum class CardNetwork { VISA, MASTERCARD, AMEX, DISCOVER, UNKNOWN }

enum class CardLinkContext { NORMAL }

@Parcelize
data class CardType(val name: String, val icon: Image) : Parcelable

@Parcelize
data class LinkCardResponse(val card: Card) : Parcelable

/**
 * The server's rules for linking: networks it refuses, with the alert and analytics to show.
 */
@Parcelize
data class CardLinkConfiguration(
    val rejectedNetworks: List<CardNetwork>,
    val rejectionAlert: Alert?,
    val rejectionAnalytics: UrlActionAnalytics?
) : Parcelable
