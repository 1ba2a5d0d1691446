package dosh.core.model.brand

/**
 * Where the user is in an offer's interstitial: OUT_ENDED once they were sent out to the
 * affiliate.
 */
enum class OfferInterstitialState { SELECTED, OUT_ENDED, RETURNED }

enum class OfferSelectionSource { RESTRICTIONS }
