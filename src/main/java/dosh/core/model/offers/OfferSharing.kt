package dosh.core.model.offers

import dosh.core.SectionContentItem

/**
 * What an offer share was started from.
 */
sealed class OfferSharingSource {
    data class Offers(val item: SectionContentItem.ContentFeedItemOfferShare) : OfferSharingSource()
}

enum class OfferSharingState { INITIALIZED }
