/*
 * Wraps every kind of content feed entry in one sealed hierarchy so that a single feed list can
 * hold them side by side. The entries include section titles, header bars, offers, cards, maps,
 * carousels, separators and margins. Each wrapper carries a core SectionContentItem or UI model
 * plus display flags such as locked or activated. It also implements the Differentiator pair:
 * areItemsTheSame decides whether two wrappers are the same entry, and areContentsTheSame decides
 * whether that entry's data matches. Many wrappers key identity on an id and compare contents by
 * equality of the wrapped item, while the singleton objects match on type alone.
 */
package com.solsaren.poweredby.ui.feed

import com.solsaren.poweredby.ui.common.brandmap.BrandClusterItem
import com.solsaren.poweredby.ui.feed.viewholders.featured.FeaturedItemWrapper
import com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.WelcomeOfferUiModel
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.Cluster

import dosh.core.SectionContentItem
import dosh.core.SectionContentItem.ContentFeedItemAccountSummary
import dosh.core.SectionContentItem.ContentFeedItemActivation
import dosh.core.SectionContentItem.ContentFeedItemActivationCard
import dosh.core.SectionContentItem.ContentFeedItemBonus
import dosh.core.SectionContentItem.ContentFeedItemBrandInfo
import dosh.core.SectionContentItem.ContentFeedItemCallout
import dosh.core.SectionContentItem.ContentFeedItemCard
import dosh.core.SectionContentItem.ContentFeedItemEducationCard
import dosh.core.SectionContentItem.ContentFeedItemHTMLText
import dosh.core.SectionContentItem.ContentFeedItemHeroOffer
import dosh.core.SectionContentItem.ContentFeedItemHeroProductOfferActivation
import dosh.core.SectionContentItem.ContentFeedItemIconLarge
import dosh.core.SectionContentItem.ContentFeedItemIconTitle
import dosh.core.SectionContentItem.ContentFeedItemImageCard
import dosh.core.SectionContentItem.ContentFeedItemImageCardFullWidth
import dosh.core.SectionContentItem.ContentFeedItemInlineOffer
import dosh.core.SectionContentItem.ContentFeedItemOfferShare
import dosh.core.SectionContentItem.ContentFeedItemProductOfferActivation
import dosh.core.SectionContentItem.ContentFeedItemSettingsRow
import dosh.core.SectionContentItem.ContentFeedItemSlideToRevealCard
import dosh.core.SectionContentItem.ContentFeedItemSmallLogo
import dosh.core.SectionContentItem.ContentFeedItemTimeBasedOfferCard
import dosh.core.SectionContentItem.ContentFeedItemVenues
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.ActionButton
import dosh.core.model.Base64Image
import dosh.core.model.Image
import dosh.core.model.UrlAction
import dosh.core.model.feed.Analytic
import dosh.core.model.feed.ContentFeedSectionPill
import dosh.core.model.feed.InlineHeaderItem
import dosh.core.model.feed.Venue
import dosh.core.ui.common.Differentiator

sealed class FeedItemWrapper: Differentiator {
    /**
     * Null unless overridden. Title takes it as a constructor value, and TimeBasedCard and
     * RevealCard derive it from item.id. No other subclass supplies one, so callers must handle
     * null.
     */
    open val itemId: String? = null

    /**
     * Section heading row. Identity compares pill, title, actionButton, description,
     * titleIconBase64 and titleAction, but not itemId or analytics. Two titles that differ only in
     * those two fields therefore match as the same item with the same contents.
     */
    data class Title(
        override val itemId: String?,
        val pill: ContentFeedSectionPill?,
        val title: String,
        val actionButton: ActionButton?,
        val description: String?,
        val analytics: List<Analytic>?,
        val titleIconBase64: Base64Image?,
        val titleAction: UrlAction?
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is Title && instance.pill == pill && instance.title == title
                    && instance.actionButton == actionButton && instance.description == description
                    && instance.titleIconBase64 == titleIconBase64 && instance.titleAction == titleAction
        }

        /**
         * Contents reuse the identity test, so a change to any compared field makes the title a
         * different item rather than the same item with changed contents.
         */
        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return areItemsTheSame(instance)
        }
    }

    /**
     * Header bars shown inline in the feed; each subclass narrows headerItem to one
     * InlineHeaderItem kind.
     */
    sealed class HeaderItem : FeedItemWrapper() {
        abstract val headerItem: InlineHeaderItem
        data class InlineHeaderMargin(override val headerItem: InlineHeaderItem.Margin): HeaderItem() {
            /**
             * True for any InlineHeaderMargin instance.
             */
            override fun areItemsTheSame(instance: Differentiator): Boolean {
                return instance is InlineHeaderMargin
            }

            override fun areContentsTheSame(instance: Differentiator): Boolean {
                return true
            }

            companion object {
                /**
                 * Builds the margin from the InlineHeaderItem.Margin object, so every margin made
                 * here holds that same header value.
                 */
                fun create() = InlineHeaderMargin(InlineHeaderItem.Margin)
            }
        }
        /**
         * Every FilterBarItem counts as the same item as any other. Only a difference in
         * headerItem.filterBar counts as changed contents.
         */
        data class FilterBarItem(override val headerItem: InlineHeaderItem.FilterBar): HeaderItem() {
            override fun areItemsTheSame(instance: Differentiator): Boolean {
                return instance is FilterBarItem
            }

            override fun areContentsTheSame(instance: Differentiator): Boolean {
                return instance is FilterBarItem && instance.headerItem.filterBar == headerItem.filterBar
            }
        }

        /**
         * searchText is part of identity. A bar with search id "s1" and text "co" is a different
         * item from the same bar with "cof". animateExit is a var that takes no part in identity
         * but is compared in contents. Two wrappers that differ only in animateExit are therefore
         * the same bar with changed contents.
         */
        data class SearchBarItem(
                override val headerItem: InlineHeaderItem.SearchBar,
                val searchText: String?,
                var animateExit: Boolean = false
        ) : HeaderItem() {
            override fun areItemsTheSame(instance: Differentiator): Boolean {
                return instance is SearchBarItem && instance.headerItem.search.id == headerItem.search.id && instance.searchText == searchText
            }

            override fun areContentsTheSame(instance: Differentiator): Boolean {
                return instance is SearchBarItem && instance.headerItem == headerItem && instance.animateExit == animateExit
            }
        }

        data class SegmentBarItem(
            override val headerItem: InlineHeaderItem.SegmentBar,
            val selectedSegmentId: String?
        ) : HeaderItem() {
            override fun areItemsTheSame(instance: Differentiator): Boolean {
                return instance is SegmentBarItem && instance.headerItem == headerItem
            }

            override fun areContentsTheSame(instance: Differentiator): Boolean {
                return instance is SegmentBarItem && instance.headerItem.segments == headerItem.segments
            }
        }
    }

    /**
     * Identity is the wrapped item's id and contents are full equality of the item. An edited item
     * that keeps its id counts as a content change, not a new entry. OfferShare, Callout,
     * InlineOffer, AccountSummaryCard and HeroProductOfferActivation follow the same rule.
     */
    data class HTMLText(
            val item: ContentFeedItemHTMLText
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is HTMLText && instance.item.id == item.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is HTMLText && instance.item == item
        }
    }

    data class OfferShare(
            val item: ContentFeedItemOfferShare
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is OfferShare && instance.item.id == item.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is OfferShare && instance.item == item
        }
    }

    /**
     * venuesTotalSize starts at item.venues.size, so an item with 5 venues starts at 5, and
     * venuesCurrentlyShowing starts at 0. Neither var is read by the two checks, though the
     * generated equals, hashCode and copy include them.
     */
    data class Venues(
            val item: ContentFeedItemVenues,
            val isAuthenticated: Boolean,
            val isSearchEnabled: Boolean,
            val instantIconEnabled: Boolean,
            var venuesTotalSize: Int = item.venues.size,
            var venuesCurrentlyShowing: Int = 0
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is Venues && instance.item.id == item.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is Venues && instance.item == item
        }
    }

    /**
     * sectionId is carried along but is not compared; both checks work on the item alone.
     */
    data class EducationCard(
        val sectionId: String,
        val item: ContentFeedItemEducationCard
    ): FeedItemWrapper(){
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is EducationCard && instance.item.id == item.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is EducationCard && instance.item == item
        }
    }
    
    /**
     * locked is part of identity, so locking or unlocking the same offer makes a new item rather
     * than a content change. Contents compare the full item.
     */
    data class BankOffer(
            val item: ContentFeedItemActivation,
            val locked: Boolean
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is BankOffer && instance.item.id == item.id && instance.locked == locked
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is BankOffer && instance.item == item
        }
    }

    /**
     * Both checks compare only item.id. sectionLayout and the rest of the brand info take no part.
     */
    data class FavoritedItem(
            val item: ContentFeedItemBrandInfo,
            val sectionLayout: SectionLayout
    ): FeedItemWrapper() {
        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is FavoritedItem && instance.item.id == item.id
        }

        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is FavoritedItem && instance.item.id == item.id
        }

    }

    /**
     * displayPoweredByMessage is part of identity and activated is part of contents. Toggling
     * activation on offer "h1" keeps the same item with changed contents. Toggling the powered-by
     * flag makes a different item.
     */
    data class HeroOffer(
        val item: ContentFeedItemHeroOffer,
        val displayPoweredByMessage: Boolean,
        val activated: Boolean
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is HeroOffer && instance.item.id == item.id && instance.displayPoweredByMessage == displayPoweredByMessage
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is HeroOffer && instance.item == item && instance.activated == activated
        }
    }
    
    data class Callout(
            val item: ContentFeedItemCallout
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is Callout && instance.item.id == item.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is Callout && instance.item == item
        }
    }

    data class ActivationCardRow(
        val columnSpacing: Int,
        val items: MutableList<ContentFeedItemActivationCard>,
        val locked: Boolean
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is ActivationCardRow && instance.items.size == items.size && instance.locked == locked
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is ActivationCardRow && instance.items == items
        }

    }

    /**
     * Base for items shown inside a section. Identity is equality of the wrapped item, tested
     * against any SectionItem subclass. locked and subclass-only fields are not compared.
     * SmallLogo, LargeIcon, IconTitle, Card and ImageCard declare no checks of their own, so they
     * use this rule unchanged.
     */
    sealed class SectionItem<T: SectionContentItem> : FeedItemWrapper() {
        abstract val item: T
        abstract val locked: Boolean

        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is SectionItem<*> && instance.item == item
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return areItemsTheSame(instance)
        }

        /**
         * False by default. TimeBasedCard alone overrides it, reading its cashback modifier's
         * isFinished.
         */
        open val shouldBeRemoved: Boolean = false

        data class SmallLogo(
                override val item: ContentFeedItemSmallLogo,
                override val locked: Boolean
        ) : SectionItem<ContentFeedItemSmallLogo>()

        data class LargeIcon(
            override val item: ContentFeedItemIconLarge,
            override val locked: Boolean
        ) : SectionItem<ContentFeedItemIconLarge>()

        data class IconTitle(
            override val item: ContentFeedItemIconTitle,
            override val locked: Boolean
        ) : SectionItem<ContentFeedItemIconTitle>()

        /**
         * Only item takes part in the inherited checks. A change to
         * instantOffersIconFeatureAllowed, locked or sectionLayout alone leaves the wrapper equal
         * under both checks.
         */
        data class Card(
                override val item: ContentFeedItemCard,
                val instantOffersIconFeatureAllowed: Boolean,
                override val locked: Boolean,
                val sectionLayout: SectionLayout
        ) : SectionItem<ContentFeedItemCard>()

        data class ImageCard(
                override val item: ContentFeedItemImageCard,
                override val locked: Boolean
        ) : SectionItem<ContentFeedItemImageCard>() {
            /**
             * Runs on every construction, copy() included. It writes into the deep link action
             * object reached through item, so the change lives on that object and not on this
             * wrapper.
             */
            init {
                setScalingModeToAction()
            }

            // Carries the card image's scaling mode over to the collection feed image it opens.
            private fun setScalingModeToAction() {
                val action = item.action
                val deepLinkAction = action?.deepLinkAction

                // Only a CollectionFeed deep link is touched. When its image is null, also is
                // skipped and nothing changes. Otherwise the image is replaced by a copy whose
                // scalingMode is taken from item.cardImage.
                if (deepLinkAction is DeepLinkAction.FeedNavigation.CollectionFeed) {
                    deepLinkAction.image?.also { deepLinkAction.image = it.copy(scalingMode = item.cardImage.scalingMode) }
                }
            }
        }

        /**
         * sectionId and instantOffersIconFeatureAllowed are kept for display. Only item.id and the
         * cashback modifier state are compared.
         */
        data class TimeBasedCard(
            val sectionId: String,
            override val item: ContentFeedItemTimeBasedOfferCard,
            val instantOffersIconFeatureAllowed: Boolean,
            override val locked: Boolean
        ): SectionItem<ContentFeedItemTimeBasedOfferCard>(){

            override fun areItemsTheSame(instance: Differentiator): Boolean {
                // Identity compares item.id and the cashback modifier state. Only cards with the
                // same id and equal states match.
                var isSameItem = false
                // Any instance that is not a TimeBasedCard leaves isSameItem false. When both
                // sides lack fixed details or a modifier, both states are null and the ids alone
                // decide.
                if(instance is TimeBasedCard){
                    val newState = instance.item.cashBack.cashBackFixedDetails?.modifier?.state
                    val oldState = item.cashBack.cashBackFixedDetails?.modifier?.state

                    isSameItem = instance.item.id == item.id && newState == oldState
                }
                return isSameItem
            }

            override fun areContentsTheSame(instance: Differentiator): Boolean {
                // super calls areItemsTheSame, and virtual dispatch sends that to this class's
                // override, so contents also compare only the id and the modifier state.
                return super.areContentsTheSame(instance)
            }


            /**
             * Non-null here, taken from item.id, narrowing the nullable base property.
             */
            override val itemId: String
                get() = item.id

            /**
             * With no cashBackFixedDetails or no modifier the chain yields null, and the elvis
             * turns that into false.
             */
            override val shouldBeRemoved: Boolean
                get() = item.cashBack.cashBackFixedDetails?.modifier?.isFinished ?: false

            /**
             * Forwards to the modifier when present and does nothing when the details or the
             * modifier are null. If the call changes the modifier's state, a later areItemsTheSame
             * against a wrapper holding the old state returns false.
             */
            fun determinateState(){
                item.cashBack.cashBackFixedDetails?.modifier?.determinateState()
            }
        }

        /**
         * locked is part of identity, so a lock change makes a new item. Contents compare the
         * activated flag alone.
         */
        data class Activation(
                override val item: ContentFeedItemActivation,
                override val locked: Boolean,
                val activated: Boolean
        ) : SectionItem<ContentFeedItemActivation>() {
            override fun areItemsTheSame(instance: Differentiator): Boolean {
                return instance is Activation && instance.item.id == item.id && instance.locked == locked
            }

            override fun areContentsTheSame(instance: Differentiator): Boolean {
                return instance is Activation && instance.activated == activated
            }
        }

        /**
         * locked defaults to false. Identity is item.id alone, and contents compare activated and
         * locked. Locking the same offer is therefore a content change here, whereas in Activation
         * it is an identity change.
         */
        data class ProductOfferActivation(
                override val item: ContentFeedItemProductOfferActivation,
                val activated: Boolean,
                override val locked: Boolean = false
        ) : SectionItem<ContentFeedItemProductOfferActivation>() {
            override fun areItemsTheSame(instance: Differentiator): Boolean =
                    instance is ProductOfferActivation && instance.item.id == item.id

            override fun areContentsTheSame(instance: Differentiator): Boolean =
                    instance is ProductOfferActivation && instance.activated == activated && instance.locked == locked
        }
    }

    data class HeroProductOfferActivation(
            val item: ContentFeedItemHeroProductOfferActivation
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean =
                instance is HeroProductOfferActivation && instance.item.id == item.id


        override fun areContentsTheSame(instance: Differentiator): Boolean =
                instance is HeroProductOfferActivation && instance.item == item

    }

    data class CardTypeInfo(
            val id: String,
            val analytics: List<Analytic>?,
            val title: String?,
            val supportedCardText: String,
            val supportedCardsImages: List<Image>,
            val unsupportedCardsImages: List<Image>,
            val actionButton: ActionButton?
    ): FeedItemWrapper() {
        /**
         * A non-CardTypeInfo instance casts to null. Since id is a non-null String, the comparison
         * is false for it.
         */
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return  id == instance.let { (it as? CardTypeInfo)?.id }
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            // Uses the generated data class equals over all seven constructor fields, including
            // analytics and both image lists.
            return  this == instance
        }
    }
    
    data class InlineOffer(
            val item: ContentFeedItemInlineOffer
    ): FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is InlineOffer && item.id == instance.item.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is InlineOffer && item == instance.item
        }
    }

    data class AccountSummaryCard(val item: ContentFeedItemAccountSummary): FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is AccountSummaryCard && instance.item.id == item.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is AccountSummaryCard && instance.item == item
        }
    }

    /**
     * Identity is the set of clusters alone. title, venues, zoomLevel, center, locked and the
     * other fields are not compared, and contents reuse the same test.
     */
    data class MapItem(
            val id: String,
            val title: String?,
            val actionButton: ActionButton?,
            val clusterItems: Set<Cluster<out BrandClusterItem>>,
            val isLocationPermitted: Boolean,
            val venues: List<Venue>,
            val analytics: List<Analytic>?,
            val zoomLevel: Double,
            val center: LatLng,
            val locked: Boolean
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is MapItem && instance.clusterItems == clusterItems
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return areItemsTheSame(instance)
        }

        /**
         * True when there is a non-empty title or an action button. A title of "" with no button
         * gives false, and a null title with a button gives true.
         */
        fun hasSectionTitle() = !title.isNullOrEmpty() || actionButton != null
    }

    /**
     * Keyed by sectionId. Contents add list equality of the bonus items, which depends on each
     * item's own equals.
     */
    data class BonusItem(
            val sectionId: String,
            val items: List<ContentFeedItemBonus>
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is BonusItem && instance.sectionId == sectionId
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is BonusItem && instance.sectionId == sectionId && instance.items == items
        }
    }

    /**
     * An open plain class rather than a data class, so it has no generated equals, hashCode or
     * copy. The checks read sectionId and items directly, and autoScroll is not compared.
     */
    open class FeaturedItem(
        val sectionId: String,
        val autoScroll: Boolean,
        val items: List<FeaturedItemWrapper>
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is FeaturedItem && instance.sectionId == sectionId
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is FeaturedItem && instance.sectionId == sectionId && instance.items == items
        }
    }

    /**
     * Holds the same fields as FeaturedItem. Its checks accept only FeaturedItemShort instances.
     */
    class FeaturedItemShort(sectionId: String,
                            autoScroll: Boolean,
                            items: List<FeaturedItemWrapper>) : FeaturedItem(sectionId, autoScroll, items) {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is FeaturedItemShort && instance.sectionId == sectionId
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is FeaturedItemShort && instance.sectionId == sectionId && instance.items == items
        }
    }

    /**
     * Keyed by the UI model's id, with full model equality for contents.
     */
    data class WelcomeOffer(
            val uiModel: WelcomeOfferUiModel
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is WelcomeOffer && instance.uiModel.id == uiModel.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is WelcomeOffer && instance.uiModel == uiModel
        }
    }

    /**
     * Pairs a left card with an optional right card, and right is a var. Identity compares both
     * cards, so a row with left "A" and right null differs from a row with left "A" and right "B".
     * Contents reuse the same test.
     */
    data class CardRow(
            val left: ContentFeedItemCard,
            var right: ContentFeedItemCard?,
            val instantOffersIconFeatureAllowed: Boolean,
            val locked: Boolean
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is CardRow && instance.left == left && instance.right == right
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return areItemsTheSame(instance)
        }
    }

    /**
     * Keyed by sectionId. Contents compare the child list, and every SectionItem subclass is a
     * data class, so list equality uses each child's generated equals. A change to any constructor
     * field of a child, locked included, marks the contents changed.
     */
    data class HorizontalSectionContent(
            val sectionId: String,
            val items: List<SectionItem<*>>,
            val locked: Boolean
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is HorizontalSectionContent && instance.sectionId == sectionId
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is HorizontalSectionContent && instance.sectionId == sectionId && instance.items == items
        }
    }

    /**
     * Singleton matched by type in both checks.
     */
    object Loading : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is Loading
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return areItemsTheSame(instance)
        }
    }

    /**
     * Singleton spacer between sections.
     */
    object SectionMargin : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            // True for any SectionMargin instance.
            return instance is SectionMargin
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return true
        }
    }

    data class RevealCard(
        val sectionId: String,
        val item: ContentFeedItemSlideToRevealCard,
        val locked: Boolean,
        val feedNavigation: DeepLinkAction.FeedNavigation
    ): FeedItemWrapper() {
        /**
         * Taken from item.id, so this wrapper always reports a non-null itemId.
         */
        override val itemId: String
            get() = item.id

        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is RevealCard && instance.item.id == item.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is RevealCard
        }
    }

    /**
     * Only the wrapped item is compared. instantOffersIconFeatureAllowed, locked and sectionLayout
     * take no part.
     */
    data class BrandInfo(
            val item: ContentFeedItemBrandInfo,
            val instantOffersIconFeatureAllowed: Boolean,
            val locked: Boolean,
            val sectionLayout: SectionLayout
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is BrandInfo && item.id == instance.item.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is BrandInfo && item == instance.item
        }
    }

    /**
     * Both checks compare item.id only. A card that keeps its id but has other fields edited
     * compares as unchanged.
     */
    data class FullWidthCard(
            val item: ContentFeedItemImageCardFullWidth
    ) : FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is FullWidthCard && item.id == instance.item.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return areItemsTheSame(instance)
        }
    }

    /**
     * Any two AlertCards count as the same item. Contents differ when the message lists differ in
     * any element, length or order.
     */
    data class AlertCard(
            val messages: List<String>
    ): FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is AlertCard
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is AlertCard && messages == instance.messages
        }
    }

    /**
     * Singleton divider whose contents always compare equal.
     */
    object Separator: FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            // True for any Separator instance.
            return instance is Separator
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return true
        }
    }

    /**
     * Singleton matched by type in both checks.
     */
    object VideoHeader: FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is VideoHeader
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is VideoHeader
        }
    }

    /**
     * Keyed by item.id, with full item equality for contents.
     */
    data class SettingRow(
        val item: ContentFeedItemSettingsRow
    ): FeedItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is SettingRow && instance.item.id == item.id
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is SettingRow && instance.item == item
        }
    }
}
