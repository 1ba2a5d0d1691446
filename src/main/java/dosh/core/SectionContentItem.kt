/*
 * Models each kind of feed-section item as a subclass of one sealed, Parcelable type, so an item
 * can be written to an Android Parcel. Each subclass is a @Parcelize data class: only its
 * primary-constructor properties go into the parcel, and equals and hashCode compare all of them.
 * Every subclass supplies an id and its analytics codes through the two abstract properties, and
 * the rest are the fields of that kind. deepCopy goes through parcelCopy in the companion, which
 * writes the item into a Parcel and reads it back, unlike the data-class copy(), which keeps the
 * same nested objects.
 */
package dosh.core

import android.os.Parcel
import android.os.Parcelable
import dosh.core.model.ActionButton
import dosh.core.model.Base64Image
import dosh.core.model.CardType
import dosh.core.model.CashBackRepresentableDetails
import dosh.core.model.DynamicColor
import dosh.core.model.FormattedText
import dosh.core.model.IconActionButton
import dosh.core.model.Image
import dosh.core.model.MoneyDetails
import dosh.core.model.OfferItemActivationDetails
import dosh.core.model.OfferMoreInfo
import dosh.core.model.UrlAction
import dosh.core.model.feed.Analytic
import dosh.core.model.feed.Bonus
import dosh.core.model.feed.ContentFeedItemFeaturedDetails
import dosh.core.model.feed.ContentFeedItemOverlayPill
import dosh.core.model.feed.Descriptor
import dosh.core.model.feed.FeedItemFeaturedBackground
import dosh.core.model.feed.Venue
import dosh.core.model.feed.VenueDetails
import dosh.core.model.feed.WelcomeOfferDetails
import dosh.core.model.offers.OfferRepresentable
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime

/**
 * One item of a feed section, as the server sends it.
 */
sealed class SectionContentItem : Parcelable {
    /**
     * Every subclass takes this as its first constructor property, so it is parceled and compared
     * with the rest.
     */
    abstract val id: String
    /**
     * Nullable here; ContentFeedItemFeatured narrows it to a non-null list in its override, which
     * Kotlin allows for a val.
     */
    abstract val analytics: List<Analytic>?

    /** A copy sharing no object with this item, so changing one leaves the other as it was. */
    fun deepCopy(): SectionContentItem = parcelCopy(this)

    /**
     * profileImageUrl and name are var, so they can be set on an existing item; as constructor
     * properties they still go into the parcel and into equals and hashCode.
     */
    @Parcelize
    data class ContentFeedItemAccountSummary(
        override val id: String,
        override val analytics: List<Analytic>?,
        val action: UrlAction?,
        val subtitle: String?,
        var profileImageUrl: String?,
        var name: String?,
        val lifeTimeReward: Reward,
        val currentYearReward: Reward
    ) : SectionContentItem() {
        // Must itself be Parcelable, since it is a constructor property of a parcelized class.
        @Parcelize
        data class Reward(val title: String, val money: MoneyDetails) : Parcelable
    }

    /**
     * Has the fields of ContentFeedItemActivationCard plus the nullable textItems; the two are
     * distinct types, so a when over the sealed class handles them in separate branches.
     */
    @Parcelize
    data class ContentFeedItemActivation(
        override val id: String,
        override val analytics: List<Analytic>?,
        val offerItemActivationDetails: OfferItemActivationDetails,
        val action: UrlAction?,
        val logo: Image,
        val title: String,
        val description: String?,
        val cashBack: CashBackRepresentableDetails,
        val expiration: DateTime?,
        val textItems: List<String>?
    ) : SectionContentItem()

    /**
     * Like ContentFeedItemActivation without textItems; activation details, logo, title and
     * cashBack are required, description, action and expiration may be null.
     */
    @Parcelize
    data class ContentFeedItemActivationCard(
        override val id: String,
        override val analytics: List<Analytic>?,
        val offerItemActivationDetails: OfferItemActivationDetails,
        val action: UrlAction?,
        val logo: Image,
        val title: String,
        val description: String?,
        val cashBack: CashBackRepresentableDetails,
        val expiration: DateTime?
    ) : SectionContentItem()

    /**
     * Holds only an optional bonus; an item whose bonus is null still has an id and analytics.
     */
    @Parcelize
    data class ContentFeedItemBonus(
        override val id: String,
        override val analytics: List<Analytic>?,
        val bonus: Bonus?
    ) : SectionContentItem()

    /**
     * shouldAnimate is a nullable Boolean, so a reader must handle null as well as true and false.
     */
    @Parcelize
    data class ContentFeedItemBrandInfo(
        override val id: String,
        override val analytics: List<Analytic>?,
        val displayPreference: String,
        val action: UrlAction?,
        val logo: Image?,
        val hasInstantOffer: Boolean,
        val title: String,
        val cashBack: CashBackRepresentableDetails,
        val numberOfOffers: Int,
        val additionalInfo: String?,
        val isFavorite: Boolean,
        val shouldAnimate: Boolean?
    ) : SectionContentItem()

    /**
     * Every field past id and analytics is nullable, so an item may carry no text, action or
     * colour.
     */
    @Parcelize
    data class ContentFeedItemCallout(
        override val id: String,
        override val analytics: List<Analytic>?,
        val urlAction: UrlAction?,
        val formattedText: FormattedText?,
        val backgroundColor: DynamicColor?
    ) : SectionContentItem()

    /**
     * isInstantOffer is a stored flag here, while ContentFeedItemInlineOffer derives it from
     * offerType.
     */
    @Parcelize
    data class ContentFeedItemCard(
        override val id: String,
        override val analytics: List<Analytic>?,
        val title: String,
        val subtitle: String?,
        val tertiaryTitle: String?,
        val cardImage: Image,
        val descriptor: Descriptor?,
        val isInstantOffer: Boolean,
        val action: UrlAction?
    ) : SectionContentItem()

    /**
     * Two separate non-null lists; nothing here checks that the supported types are among all
     * possible ones.
     */
    @Parcelize
    data class ContentFeedItemCardTypeInfo(
        override val id: String,
        override val analytics: List<Analytic>?,
        val title: String?,
        val actionButton: ActionButton?,
        val supportedCardTypes: List<CardType>,
        val allPossibleCardTypes: List<CardType>
    ) : SectionContentItem()

    /**
     * dismissable is a required flag; title, description and actionButton may all be null.
     */
    @Parcelize
    data class ContentFeedItemEducationCard(
        override val id: String,
        override val analytics: List<Analytic>?,
        val title: String?,
        val description: String?,
        val actionButton: ActionButton?,
        val dismissable: Boolean
    ) : SectionContentItem()

    /**
     * analytics is non-null for this subclass only, so code holding it as ContentFeedItemFeatured
     * can use the list without a null check.
     */
    @Parcelize
    data class ContentFeedItemFeatured(
        override val id: String,
        override val analytics: List<Analytic>,
        val displaySize: DisplaySize,
        val title: String?,
        val subtitle: String?,
        val icon: Image?,
        val background: FeedItemFeaturedBackground?,
        val action: UrlAction?,
        val details: ContentFeedItemFeaturedDetails?,
        val iconActionButton: IconActionButton?,
        val pill: ContentFeedItemOverlayPill?
    ) : SectionContentItem() {
        // Nested in the item class, so it is reached as ContentFeedItemFeatured.DisplaySize.
        enum class DisplaySize { DEFAULT, SHORT }
    }

    @Parcelize
    data class ContentFeedItemHTMLText(
        override val id: String,
        override val analytics: List<Analytic>?,
        val htmlText: String
    ) : SectionContentItem()

    /**
     * Everything past id and analytics is nullable, including offer and rules; a null rules list
     * and an empty one are different values under equals.
     */
    @Parcelize
    data class ContentFeedItemHeroOffer(
        override val id: String,
        override val analytics: List<Analytic>?,
        val offer: Offer?,
        val title: String?,
        val titleIconBase64: Base64Image?,
        val description: String?,
        val tertiaryTitle: String?,
        val actionButton: IconActionButton?,
        val rules: List<Rule>?
    ) : SectionContentItem() {
        /**
         * Its three properties override OfferRepresentable's, so code written against that
         * interface can read this offer; it is Parcelable because the outer item holds it as a
         * constructor property.
         */
        @Parcelize
        data class Offer(
            override val activationDetails: OfferItemActivationDetails?,
            override val cashBack: CashBackRepresentableDetails,
            override val expiration: DateTime?
        ) : OfferRepresentable, Parcelable

        /** A rule of the offer; an [activable] one only applies once the offer is activated. */
        @Parcelize
        data class Rule(val activable: Boolean, val icon: Base64Image, val title: String?, val description: String?) : Parcelable
    }

    /**
     * Only an optional description beyond id and analytics.
     */
    @Parcelize
    data class ContentFeedItemHeroProductOfferActivation(
        override val id: String,
        override val analytics: List<Analytic>?,
        val description: String?
    ) : SectionContentItem()

    /**
     * icon is required; title, subtitle and action may be null.
     */
    @Parcelize
    data class ContentFeedItemIconLarge(
        override val id: String,
        override val analytics: List<Analytic>?,
        val title: String?,
        val subtitle: String?,
        val icon: Image,
        val action: UrlAction?
    ) : SectionContentItem()

    /**
     * Unlike ContentFeedItemIconLarge, title is required and there is no subtitle.
     */
    @Parcelize
    data class ContentFeedItemIconTitle(
        override val id: String,
        override val analytics: List<Analytic>?,
        val title: String,
        val icon: Image,
        val action: UrlAction?
    ) : SectionContentItem()

    /**
     * cardText wraps its text in its own Parcelable class, so a missing text is a null CardText
     * rather than an empty string.
     */
    @Parcelize
    data class ContentFeedItemImageCard(
        override val id: String,
        override val analytics: List<Analytic>?,
        val action: UrlAction?,
        val cardImage: Image,
        val cardText: CardText?
    ) : SectionContentItem() {
        @Parcelize
        data class CardText(val text: String) : Parcelable
    }

    /**
     * The ratio is its own Parcelable type, written into the parcel next to the required
     * cardImage.
     */
    @Parcelize
    data class ContentFeedItemImageCardFullWidth(
        override val id: String,
        override val analytics: List<Analytic>?,
        val aspectRatio: AspectRatio,
        val cardImage: Image,
        val action: UrlAction?
    ) : SectionContentItem() {
        /** Width divided by height. */
        @Parcelize
        data class AspectRatio(val ratio: Float) : Parcelable
    }

    /**
     * offerType is kept as a raw string, and isInstantOffer turns it into a flag.
     */
    @Parcelize
    data class ContentFeedItemInlineOffer(
        override val id: String,
        override val analytics: List<Analytic>?,
        val moreInfo: OfferMoreInfo?,
        val title: String?,
        val description: String?,
        val iconActionButton: IconActionButton?,
        val offerType: String?
    ) : SectionContentItem() {
        /**
         * Exact, case-sensitive match with INSTANT_OFFER_TYPE: "INSTANT" gives true, while
         * "instant" or a null offerType gives false.
         */
        fun isInstantOffer(): Boolean = offerType == INSTANT_OFFER_TYPE
    }

    /**
     * The venue list may be empty but never null.
     */
    @Parcelize
    data class ContentFeedItemMap(
        override val id: String,
        override val analytics: List<Analytic>?,
        val venues: List<Venue>
    ) : SectionContentItem()

    /**
     * shareText and url are required; buttonTitle may be null.
     */
    @Parcelize
    data class ContentFeedItemOfferShare(
        override val id: String,
        override val analytics: List<Analytic>?,
        val buttonTitle: String?,
        val shareText: String,
        val url: String
    ) : SectionContentItem()

    /**
     * offerItemActivationDetails and image are required; the rest may be null.
     */
    @Parcelize
    data class ContentFeedItemProductOfferActivation(
        override val id: String,
        override val analytics: List<Analytic>?,
        val offerItemActivationDetails: OfferItemActivationDetails,
        val image: Image,
        val title: String?,
        val subtitle: String?,
        val action: UrlAction?
    ) : SectionContentItem()

    /**
     * Every field past id and analytics is nullable.
     */
    @Parcelize
    data class ContentFeedItemSearch(
        override val id: String,
        override val analytics: List<Analytic>?,
        val feedValueTitle: String?,
        val feedPlaceholder: String?,
        val urlAction: UrlAction?
    ) : SectionContentItem()

    @Parcelize
    data class ContentFeedItemSettingsRow(
        override val id: String,
        override val analytics: List<Analytic>?,
        val title: String,
        val subtitle: String?,
        val urlAction: UrlAction?
    ) : SectionContentItem()

    /**
     * isRevealed is a var, so the card can be marked revealed in place; because a data class's
     * equals and hashCode read it, changing it while the item is a key in a hash set or map leaves
     * the item unfindable there.
     */
    @Parcelize
    data class ContentFeedItemSlideToRevealCard(
        override val id: String,
        override val analytics: List<Analytic>?,
        val cashBack: CashBackRepresentableDetails,
        var isRevealed: Boolean,
        val action: UrlAction?,
        val backgroundColor: String,
        val preface: String?,
        val title: String?,
        val logo: Image
    ) : SectionContentItem()

    /**
     * logo is required; title, subtitle and action may be null.
     */
    @Parcelize
    data class ContentFeedItemSmallLogo(
        override val id: String,
        override val analytics: List<Analytic>?,
        val title: String?,
        val subtitle: String?,
        val logo: Image,
        val action: UrlAction?
    ) : SectionContentItem()

    /**
     * title and cashBack are required; the subtitle is FormattedText, not a plain string.
     */
    @Parcelize
    data class ContentFeedItemTimeBasedOfferCard(
        override val id: String,
        override val analytics: List<Analytic>?,
        val cashBack: CashBackRepresentableDetails,
        val title: String,
        val formattedSubtitle: FormattedText?,
        val tertiaryTitle: String?,
        val logo: Image?,
        val hasInstantOffer: Boolean,
        val action: UrlAction?
    ) : SectionContentItem()

    /**
     * offerId is required and offerName optional.
     */
    @Parcelize
    data class ContentFeedItemVenues(
        override val id: String,
        override val analytics: List<Analytic>?,
        val venues: List<VenueDetails>,
        val showSupportedCards: Boolean,
        val offerName: String?,
        val offerId: String
    ) : SectionContentItem()

    /**
     * offers is a non-null list and selectedOffer a separate optional value; nothing here checks
     * that selectedOffer is one of offers.
     */
    @Parcelize
    data class ContentFeedItemWelcomeOffer(
        override val id: String,
        override val analytics: List<Analytic>?,
        val offers: List<WelcomeOfferDetails>,
        val button: String?,
        val buttonAction: UrlAction?,
        val selectedOffer: WelcomeOfferDetails?,
        val subText: FormattedText?
    ) : SectionContentItem()

    /**
     * Holds the constant isInstantOffer compares against and the copy helper behind deepCopy.
     */
    companion object {
        const val INSTANT_OFFER_TYPE = "INSTANT"

        /** Copies [value] through a Parcel: the copy shares no object with the original. */
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        fun <T : Parcelable> parcelCopy(value: T): T {
            // Parcel.obtain takes a parcel from the platform's pool, so it has to be handed back
            // by recycle in the finally block.
            val parcel = Parcel.obtain()
            try {
                // writeParcelable writes the class name before the fields, which lets
                // readParcelable find the CREATOR of the exact subclass.
                parcel.writeParcelable(value, 0)
                // Rewinds to the start; without it the read would begin after the written data.
                parcel.setDataPosition(0)
                // The class loader of the value's own class finds its CREATOR; the cast is
                // unchecked, and the parcel holds the class that was just written.
                return parcel.readParcelable<T>(value.javaClass.classLoader) as T
            } finally {
                // Runs after a successful read and after a failed one alike, so the pool gets the
                // parcel back either way.
                parcel.recycle()
            }
        }
    }
}
