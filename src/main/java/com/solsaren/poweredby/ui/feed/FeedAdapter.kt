/*
 * Builds the feed's RecyclerView adapter on top of GenericAdapter. getViewHolderCreators maps each
 * FeedItemWrapper subclass to a factory that inflates its view holder, so an item's runtime class
 * picks its row. A few factories also add the new holder to a private list, so the screen can pass
 * onStart and onStop on to it, and a few receive the adapter itself. A caller-supplied
 * scrolling-position map is kept for the adapter's whole life and is emptied only by clear().
 * Attach and detach of the row at position 0 drive onTopListener, and animateSearchFlow flags
 * search-bar rows and then rebinds them.
 */
package com.solsaren.poweredby.ui.feed

import android.content.Context
import android.view.ViewGroup

import com.solsaren.poweredby.ui.feed.viewholders.AccountSummaryViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.ActivationCardRowViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.AlertFullWidthViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.BrandInfoViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.CalloutViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.CardRowViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.CardTypeInfoViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.FavoriteItemsViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.FeaturedItemViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.FullWidthCardViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.HTMLTextViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.HeroOfferViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.HeroProductOfferActivationViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.HorizontalScrollViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.InlineOfferViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.LoadingViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.MapItemViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.OfferShareViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.ProductOfferActivationViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.SearchItemViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.SectionMarginViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.SeparatorViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.SettingViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.TitleViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.VenuesViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.VideoHeaderViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.ViewHolderLifeCycleListener
import com.solsaren.poweredby.ui.feed.viewholders.bankoffers.BankOfferHorizontalViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.bonus.BonusViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.items.ActivationViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.items.CardViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.items.EducationCardViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.items.IconTitleViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.items.ImageCardViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.items.LargeIconViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.items.SmallLogoViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.items.TimeBaseOfferCardViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.revealed.TimeBaseOfferRevealCardViewHolder
import com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.WelcomeOfferViewHolder

import dosh.core.SectionContentItem.ContentFeedItemFeatured.DisplaySize
import dosh.core.ui.common.adapter.GenericAdapter
import dosh.core.ui.common.adapter.GenericViewHolder

/**
 * scrollingPositionMap belongs to the caller and is shared by reference, and the adapter only ever
 * empties it in clear(). Because it is internal, other code in the module can read it directly as
 * well as through getScrollingPositionMap.
 */
class FeedAdapter(context: Context, listener: FeedListener, internal val scrollingPositionMap: MutableMap<String, Any>) : GenericAdapter<FeedItemWrapper, FeedListener>(context, listener) {

    /**
     * Holds the holders that must hear the host's lifecycle. Only addLifeCycleListener fills it,
     * called from the FeaturedItem, FeaturedItemShort and VideoHeader factories, so it grows by
     * one for each such holder created, and nothing in this class removes entries.
     */
    private val viewHolderLifeCycleListeners = mutableListOf<ViewHolderLifeCycleListener>()

    /**
     * Told true when the first row comes on screen and false when it leaves, i.e. whether the list
     * is at its top.
     */
    var onTopListener: ((isOnTop: Boolean) -> Unit)? = null

    init {
        // Set in init so the flag is already on in the base adapter before any list is handed to
        // it.
        useDiff = true
    }

    /**
     * Builds a fresh map on each call. Each entry pairs a FeedItemWrapper class with a lambda that
     * builds its holder from the parent ViewGroup, and every factory uses the base adapter's
     * layoutInflater.
     */
    override fun getViewHolderCreators(): Map<Class<out FeedItemWrapper>,
            (ViewGroup) -> GenericViewHolder<out FeedItemWrapper, out FeedListener>> {

        val creators = HashMap<Class<out FeedItemWrapper>,
                (ViewGroup) -> GenericViewHolder<out FeedItemWrapper, out FeedListener>>()

        creators[FeedItemWrapper.Title::class.java] = { parent -> TitleViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.MapItem::class.java] = { parent -> MapItemViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.Loading::class.java] = { parent -> LoadingViewHolder.create(layoutInflater, parent) }
        // Horizontal sections get the adapter itself as well as the inflater and parent, unlike
        // most rows.
        creators[FeedItemWrapper.HorizontalSectionContent::class.java] = { parent -> HorizontalScrollViewHolder.create(layoutInflater, parent, this) }
        creators[FeedItemWrapper.BrandInfo::class.java] = { parent -> BrandInfoViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.SectionItem.IconTitle::class.java] = { parent -> BrandInfoViewHolder.create(layoutInflater, parent) }
        // The Card and TimeBasedCard factories ignore the parent and build their holder from the
        // inflater alone.
        creators[FeedItemWrapper.SectionItem.Card::class.java] = { _ -> CardViewHolder.create(layoutInflater) }
        creators[FeedItemWrapper.SectionItem.TimeBasedCard::class.java] = { _ -> TimeBaseOfferCardViewHolder.create(layoutInflater) }
        creators[FeedItemWrapper.SectionItem.SmallLogo::class.java] = { parent -> SmallLogoViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.SectionItem.LargeIcon::class.java] = { parent -> LargeIconViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.SectionItem.IconTitle::class.java] = { parent -> IconTitleViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.SectionItem.ImageCard::class.java] = { parent -> ImageCardViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.FullWidthCard::class.java] = { parent -> FullWidthCardViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.AlertCard::class.java] = { parent -> AlertFullWidthViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.HTMLText::class.java] = { parent -> HTMLTextViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.OfferShare::class.java] = { parent -> OfferShareViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.Venues::class.java] = { parent -> VenuesViewHolder.create(layoutInflater, parent) }
        // Both featured sizes share one holder class and are told apart by DisplaySize. Each new
        // holder also receives the adapter and is added to the lifecycle list.
        creators[FeedItemWrapper.FeaturedItem::class.java] = { _ -> FeaturedItemViewHolder.create(layoutInflater, DisplaySize.DEFAULT, this).also { addLifeCycleListener(it) } }
        creators[FeedItemWrapper.FeaturedItemShort::class.java] = { _ -> FeaturedItemViewHolder.create(layoutInflater, DisplaySize.SHORT, this).also { addLifeCycleListener(it) } }
        creators[FeedItemWrapper.RevealCard::class.java] = { parent -> TimeBaseOfferRevealCardViewHolder.create(layoutInflater, parent) }
        // Video headers are added to the lifecycle list too, so onStop and onStart reach them.
        creators[FeedItemWrapper.VideoHeader::class.java] = { parent -> VideoHeaderViewHolder.create(layoutInflater, parent).also { addLifeCycleListener(it) } }

        creators[FeedItemWrapper.CardRow::class.java] = { parent -> CardRowViewHolder.create(layoutInflater, parent) }
        // Bonus rows also receive the adapter itself.
        creators[FeedItemWrapper.BonusItem::class.java] = { parent -> BonusViewHolder.create(layoutInflater, parent, this) }

        creators[FeedItemWrapper.WelcomeOffer::class.java] = { parent -> WelcomeOfferViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.SectionMargin::class.java] = { parent -> SectionMarginViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.AccountSummaryCard::class.java] = { parent -> AccountSummaryViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.FavoritedItem::class.java] = { parent -> FavoriteItemsViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.SectionItem.Activation::class.java] = { parent -> ActivationViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.EducationCard::class.java] = { parent -> EducationCardViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.Callout::class.java] = { parent -> CalloutViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.ActivationCardRow::class.java] = { parent -> ActivationCardRowViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.BankOffer::class.java] = { parent -> BankOfferHorizontalViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.HeroOffer::class.java] = { parent -> HeroOfferViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.CardTypeInfo::class.java] = { parent -> CardTypeInfoViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.InlineOffer::class.java] = { parent -> InlineOfferViewHolder.create(layoutInflater, parent) }

        creators[FeedItemWrapper.Separator::class.java] = { parent -> SeparatorViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.SectionItem.ProductOfferActivation::class.java] = { parent -> ProductOfferActivationViewHolder.create(layoutInflater, parent) }

        creators[FeedItemWrapper.SettingRow::class.java] = { parent -> SettingViewHolder.create(layoutInflater, parent) }

        // Keyed by the nested SearchBarItem class, which is the same type that animateSearchFlow
        // looks for.
        creators[FeedItemWrapper.HeaderItem.SearchBarItem::class.java] = { parent -> SearchItemViewHolder.create(layoutInflater, parent) }
        creators[FeedItemWrapper.HeroProductOfferActivation::class.java] = { parent -> HeroProductOfferActivationViewHolder.create(layoutInflater, parent) }
        return creators
    }

    /**
     * Returns the same map instance given to the constructor, so any change made through it is
     * seen by everyone holding that map.
     */
    fun getScrollingPositionMap(): MutableMap<String, Any> {
        return scrollingPositionMap
    }

    fun clear() {
        // Empties the shared map in place, so the caller's reference sees the empty map as well.
        // The feed items themselves are left as they are.
        scrollingPositionMap.clear()
    }

    override fun onViewAttachedToWindow(holder: GenericViewHolder<FeedItemWrapper, FeedListener>) {
        super.onViewAttachedToWindow(holder)
        // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) for a holder that is not bound,
        // so such a holder never reports the top. Only index 0 counts: for example, the row at
        // index 1 scrolling into view changes nothing.
        if (holder.bindingAdapterPosition == 0) onTopListener?.invoke(true)
    }

    override fun onViewDetachedFromWindow(holder: GenericViewHolder<FeedItemWrapper, FeedListener>) {
        // Mirrors the attach check, so the first row leaving the window reports false.
        if (holder.bindingAdapterPosition == 0) onTopListener?.invoke(false)
    }

    /**
     * Returns the Boolean from add, which the factories ignore because they call this inside also.
     */
    private fun addLifeCycleListener(listener: ViewHolderLifeCycleListener) = viewHolderLifeCycleListeners.add(listener)

    fun onStop() {
        // Passes the host's stop on to every holder in the list, in the order they were created.
        viewHolderLifeCycleListeners.forEach { it.onStop() }
    }

    fun onStart() {
        // Passes the host's start on to the same holders, in the same order.
        viewHolderLifeCycleListeners.forEach { it.onStart() }
    }

    fun isEmpty(): Boolean {
        // True when the base adapter's items list has no entries.
        return items.isEmpty()
    }

    fun animateSearchFlow(animateExit: Boolean) {
        // Walks the items together with their indexes, so each search bar found can be rebound at
        // its own position. If there is no search bar, nothing is changed or notified.
        items.forEachIndexed { index, it ->
            if (it is FeedItemWrapper.HeaderItem.SearchBarItem) {
                // The flag is set on the item object itself, so the rebind that notifyItemChanged
                // starts reads the new value.
                it.animateExit = animateExit
                // Without this notification, the row would keep its old binding until it is bound
                // again for some other reason.
                notifyItemChanged(index)
            }
        }
    }
}
