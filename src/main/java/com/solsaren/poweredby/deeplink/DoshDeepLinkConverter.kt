/*
 * Parses a Uri through the DeepLinkManager and passes on only the action types listed in
 * filterAction, so a null Uri, an unparsed link or any other action becomes null.
 */
package com.solsaren.poweredby.deeplink

import android.net.Uri
import dosh.core.deeplink.DeepLinkAction
import dosh.core.deeplink.DeepLinkManager

class DoshDeepLinkConverter(
    private val deepLinkManager: DeepLinkManager
) {
    fun convert(uri: Uri?): DeepLinkAction? = uri?.let { handleUri(it) }

    private fun handleUri(uri: Uri): DeepLinkAction? = filterAction(deepLinkManager.parseUri(uri))

    /**
     * Works as an allow-list: any action type not named here, including new subclasses, is
     * dropped.
     */
    private fun filterAction(action: DeepLinkAction?): DeepLinkAction? =
        when (action) {
            is DeepLinkAction.FeedNavigation.BrandOffers,
            is DeepLinkAction.EducationalAlert,
            is DeepLinkAction.OffersMap,
            is DeepLinkAction.OffersSearch,
            is DeepLinkAction.AccountSummary,
            is DeepLinkAction.FeedNavigation.OfferSubFeed,
            is DeepLinkAction.FeedNavigation.CollectionFeed,
            is DeepLinkAction.Cards,
            is DeepLinkAction.OfferFeed -> action
            else -> null
        }
}
