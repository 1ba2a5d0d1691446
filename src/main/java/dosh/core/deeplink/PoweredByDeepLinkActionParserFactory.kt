/*
 * Maps a link that has already been converted to a DeepLinkAction. Any scheme other than SCHEME
 * becomes a WebLink; otherwise the host picks the action, and the joined path and the query
 * parameters fill it in. Every branch that yields null, including unknown hosts and a missing id,
 * ends as NotHandled, so parse never returns null.
 */
package dosh.core.deeplink

import android.net.Uri
import dosh.core.SupportedCallbacksManager
import dosh.core.deeplink.DeepLinkAction.FeedNavigation

/**
 * Reads the action from a converted link: `poweredbydosh://HOST/PATH?QUERY`, or a web link.
 * Card-linking links are only handled when [isCardVaultingEnabled].
 */
class PoweredByDeepLinkActionParserFactory(private val isCardVaultingEnabled: Boolean) {

    fun parse(raw: String, uri: Uri): DeepLinkAction {
        // The check is an exact match against SCHEME, because the converter has already rewritten
        // the accepted schemes to it. http and https links reach this line unchanged and become
        // WebLinks.
        if (uri.scheme != PoweredByDeepLinkConverterFactory.SCHEME) return DeepLinkAction.WebLink(raw)
        val id = uri.pathSegments.joinToString("/").takeIf { it.isNotEmpty() }
        // Returns null when the parameter is absent, and most actions accept null fields.
        fun q(name: String) = uri.getQueryParameter(name)
        return when (uri.host) {
            "feed" -> id?.let { FeedNavigation.ContentFeed(raw, it) } ?: FeedNavigation.MAIN_FEED
            "offers" -> id?.let { FeedNavigation.OfferSubFeed(raw, it) } ?: DeepLinkAction.OfferFeed(raw)
            "collection" -> id?.let { FeedNavigation.CollectionFeed(raw, it) }
            "brand" -> id?.let { FeedNavigation.BrandOffers(raw, it, q("name"), q("logo"), q("image"), null) }
            "favorites" -> FeedNavigation.FavoritesFeed(raw)
            "settings" -> FeedNavigation.SDKSettings(raw)
            "account_summary" -> DeepLinkAction.AccountSummary(raw, q("description"))
            "cards" -> DeepLinkAction.Cards(raw)
            "link_cards" -> DeepLinkAction.LinkCards(raw).takeIf { isCardVaultingEnabled }
            "educational_alert" -> id?.let { DeepLinkAction.EducationalAlert(raw, it) }
            "location_permission" -> DeepLinkAction.LocationPermission
            "noop" -> DeepLinkAction.NoOp(raw)
            "interstitials" -> DeepLinkAction.OfferInterstitials(raw, q("url")?.let { parse(it, Uri.parse(it)) })
            "social" -> DeepLinkAction.Social(raw)
            "callback" -> id?.takeIf { SupportedCallbacksManager.isSdkCallbackSupported(it) }
                ?.let { DeepLinkAction.SDKCallback(raw, it, q("context")) }
            "welcome_offer" -> DeepLinkAction.WelcomeOffer(raw, q("title"), q("subtitle"), q("button"))
            "map" -> DeepLinkAction.OffersMap(raw, title = q("title"), categories = q("categories")?.split(',')?.filter { it.isNotBlank() })
            "search" -> DeepLinkAction.OffersSearch(raw, q("term"))
            "search_edit" -> DeepLinkAction.SearchEdit(raw, q("term_placeholder"), q("location_placeholder"))
            else -> null
        } ?: DeepLinkAction.NotHandled(raw)
    }
}
