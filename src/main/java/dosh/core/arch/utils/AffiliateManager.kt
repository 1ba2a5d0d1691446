package dosh.core.arch.utils

/**
 * Keeps what the card-linking flow records about affiliates in [prefs].
 */
class AffiliateManager(private val prefs: IGlobalPreferences)
