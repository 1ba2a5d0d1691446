package dosh.core.deeplink

import android.os.Parcelable
import dosh.core.Location
import dosh.core.model.Image
import dosh.core.model.feed.Analytic
import dosh.core.model.feed.Venue
import kotlinx.android.parcel.Parcelize

/**
 * What a link asks the library to do. [rawAction] is the link as it was given.
 */
sealed class DeepLinkAction : Parcelable {
    abstract val rawAction: String

    @Parcelize
    data class AccountSummary(override val rawAction: String, val description: String?) : DeepLinkAction()

    @Parcelize
    data class Cards(override val rawAction: String) : DeepLinkAction()

    @Parcelize
    data class EducationalAlert(override val rawAction: String, val id: String) : DeepLinkAction()

    @Parcelize
    data class LinkCards(override val rawAction: String) : DeepLinkAction()

    @Parcelize
    object LocationPermission : DeepLinkAction() {
        override val rawAction: String get() = "poweredbydosh://location_permission"
    }

    /** Handled by doing nothing. */
    @Parcelize
    data class NoOp(override val rawAction: String) : DeepLinkAction()

    /** A link the library does not know: whatever would trigger it is hidden. */
    @Parcelize
    data class NotHandled(override val rawAction: String) : DeepLinkAction()

    @Parcelize
    data class OfferFeed(override val rawAction: String) : DeepLinkAction()

    /** Opens the interstitial screens, showing [offerInterstitials] with [logo], before [deepLinkAction]. */
    @Parcelize
    data class OfferInterstitials(
        override val rawAction: String,
        val deepLinkAction: DeepLinkAction?,
        val offerInterstitials: dosh.core.redux.appstate.OfferInterstitials? = null,
        val logo: Image? = null,
        val analytics: List<Analytic>? = null
    ) : DeepLinkAction()

    @Parcelize
    data class Social(override val rawAction: String) : DeepLinkAction()

    @Parcelize
    data class WebLink(override val rawAction: String) : DeepLinkAction()

    /** A callback the host app registered, given [context] as its payload. */
    @Parcelize
    data class SDKCallback(override val rawAction: String, val name: String, val context: String?) : DeepLinkAction()

    @Parcelize
    data class WelcomeOffer(override val rawAction: String, val title: String?, val subtitle: String?, val button: String?) : DeepLinkAction()

    /** [feedNavigation] is the feed the link was opened from; the feed sets it before navigating. */
    @Parcelize
    data class OffersMap(
        override val rawAction: String,
        @set:JvmName("updateFeedNavigation") var feedNavigation: FeedNavigation = FeedNavigation.MAIN_FEED,
        val title: String? = null,
        val categories: List<String>? = null,
        val venues: List<Venue>? = null,
        val location: Location? = null
    ) : DeepLinkAction() {
        fun setFeedNavigation(f: FeedNavigation) { feedNavigation = f }
    }

    @Parcelize
    data class OffersSearch(
        override val rawAction: String,
        val term: String?,
        @set:JvmName("updateFeedNavigation") var feedNavigation: FeedNavigation = FeedNavigation.MAIN_FEED
    ) : DeepLinkAction() {
        fun setFeedNavigation(f: FeedNavigation) { feedNavigation = f }
    }

    @Parcelize
    data class SearchEdit(
        override val rawAction: String,
        val termPlaceholder: String?,
        val locationPlaceholder: String?,
        @set:JvmName("updateFeedNavigation") var feedNavigation: FeedNavigation = FeedNavigation.MAIN_FEED
    ) : DeepLinkAction() {
        fun setFeedNavigation(f: FeedNavigation) { feedNavigation = f }
    }

    /** A feed screen; [feedId] names the feed the server sends. */
    sealed class FeedNavigation : DeepLinkAction() {
        abstract val feedId: String

        /** The same feed shown as a content feed, with [feedId] in place of its own when given; null without an id. */
        fun convertToContentFeed(feedId: String?): ContentFeed? =
            (feedId ?: this.feedId).takeIf { it.isNotBlank() }?.let { ContentFeed(rawAction, it) }

        @Parcelize
        data class ContentFeed(override val rawAction: String, override val feedId: String) : FeedNavigation()

        @Parcelize
        data class OfferSubFeed(override val rawAction: String, override val feedId: String) : FeedNavigation()

        @Parcelize
        data class SDKSettings(override val rawAction: String, override val feedId: String = "settings") : FeedNavigation()

        @Parcelize
        data class FavoritesFeed(override val rawAction: String, override val feedId: String = "favorites") : FeedNavigation()

        @Parcelize
        data class CollectionFeed(override val rawAction: String, override val feedId: String, var image: Image? = null) : FeedNavigation()

        @Parcelize
        data class BrandOffers(
            override val rawAction: String,
            val brandId: String,
            val brandName: String?,
            val logoUrl: String?,
            val imageUrl: String?,
            val location: Location?
        ) : FeedNavigation() {
            override val feedId: String get() = "brand/$brandId"
        }

        companion object {
            val MAIN_FEED: FeedNavigation = ContentFeed("poweredbydosh://feed", "main")
        }
    }
}
