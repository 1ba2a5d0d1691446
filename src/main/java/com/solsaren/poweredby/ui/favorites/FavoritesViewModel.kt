/*
 * Drives a brand's favorite heart and tooltip from a store and keeps the current offer feed in
 * line with favorite results. The view model subscribes to the store when it is created and
 * unsubscribes in onCleared. Each new state runs three handlers in order: the header heart, an
 * overridable hook, and a pass over the favorites map that removes or refreshes feed items.
 * onStart must supply the feed action first, because the heart and list handlers do nothing while
 * it is null. Heart taps dispatch favorite or unfavorite actions depending on where the tap came
 * from.
 */
package com.solsaren.poweredby.ui.favorites

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import dosh.core.SectionContentItem.ContentFeedItemBrandInfo
import dosh.core.arch.redux.translator.BrandFavoritesTranslator
import dosh.core.arch.redux.translator.BrandTranslator
import dosh.core.arch.redux.translator.FeedTranslator
import dosh.core.deeplink.DeepLinkAction
import dosh.core.extensions.update
import dosh.core.model.Section
import dosh.core.model.feed.ContentFeedScreen.Header
import dosh.core.redux.action.FavoriteAction
import dosh.core.redux.action.FavoriteAction.BrandFavoritedSource
import dosh.core.redux.action.FeedAction
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.FeedEntry
import dosh.core.utils.noOp
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

open class FavoritesViewModel(
    private val store: StoreType<out BaseAppState>,
    application: Application,
    val brandTranslator: BrandTranslator,
    val favoritesTranslator: BrandFavoritesTranslator,
    val feedTranslator: FeedTranslator
) : AndroidViewModel(application),
    StoreSubscriber<BaseAppState> {

    /**
     * Mirrors isFavorite for the header brand and changes only while that brand has a favorites
     * entry.
     */
    val heartHighlighted = MutableLiveData<Boolean>()
    val isHeartEnabled = MutableLiveData<Boolean>()
    val displayHeartLiveData = MutableLiveData<Boolean>()
    /**
     * True only for a known header brand that is not yet a favorite.
     */
    val displayTooltipLiveData = MutableLiveData<Boolean>()
    /**
     * Set to true on a brand-favorites tap and back to false when that brand's attempt is recorded
     * as unsuccessful.
     */
    val shouldAnimateHeart = MutableLiveData<Boolean>()

    /**
     * Feed this screen belongs to; while it is null, header and list handling and the list update
     * after a tap are all skipped.
     */
    private var offerFeedAction: DeepLinkAction.FeedNavigation? = null

    init {
        store.subscribe(this)
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the subscribe in init so that the store stops calling newState on a cleared
        // view model.
        store.unsubscribe(this)
    }

    fun onStart(offerFeedAction: DeepLinkAction.FeedNavigation?) {
        this.offerFeedAction = offerFeedAction
        // Only the favorites feed dispatches a screen analytic; for any other feed the action is
        // just stored.
        if (offerFeedAction is DeepLinkAction.FeedNavigation.FavoritesFeed) {
            store.dispatch(FavoriteAction.FavoritesScreenAnalytic)
        }
    }

    fun onHeartSelected(
        source: FavoriteAction.BrandFavoritedSource,
        brandId: String,
        brandName: String
    ) {
        // Sources not listed here fall into the empty else branch and are ignored.
        when (source) {
            BrandFavoritedSource.BRAND_FAVORITES -> handleBrandFavoritesHeartSelection(
                brandId,
                brandName
            )
            BrandFavoritedSource.FAVORITES_LIST -> handleFavoritesListHeartSelection(
                brandId,
                brandName
            )
            BrandFavoritedSource.CASHBACK_ALERT -> handleCashBackAlertHeartSelection()
            else -> {
            }
        }
    }

    private fun handleBrandFavoritesHeartSelection(brandId: String, brandName: String) {
        // The animation starts before the result is known; handleNewState turns it off if the
        // attempt is recorded as unsuccessful.
        shouldAnimateHeart.value = true
        // shouldFavorite is the opposite of the current state. A brand missing from the map is
        // favorited.
        val shouldFavorite = this.favoritesTranslator.getBrandFavoritesMap(store.state)[brandId]
            ?.isFavorite?.not() ?: true

        // Example: an entry with isFavorite true gives shouldFavorite false, so an unfavorite is
        // dispatched.
        if (shouldFavorite) {
            store.dispatch(
                FavoriteAction.AttemptToFavoriteBrand(
                    brandId,
                    brandName,
                    BrandFavoritedSource.BRAND_FAVORITES
                )
            )
        } else {
            store.dispatch(
                FavoriteAction.AttemptToUnFavoriteBrand(
                    brandId,
                    brandName,
                    BrandFavoritedSource.BRAND_FAVORITES
                )
            )
        }
    }

    /**
     * Empty hook for subclasses, so cash-back alert taps do nothing here.
     */
    open fun handleCashBackAlertHeartSelection() {

    }

    private fun handleFavoritesListHeartSelection(brandId: String, brandName: String) {
        // Always sends an unfavorite, whatever the stored state of the brand.
        store.dispatch(
            FavoriteAction.AttemptToUnFavoriteBrand(
                brandId,
                brandName,
                BrandFavoritedSource.FAVORITES_LIST
            )
        )

        // The list update needs the section that holds the brand; with no feed action or no
        // matching section, only the unfavorite is dispatched.
        offerFeedAction?.apply {
            val feedEntry = feedTranslator.getFeedEntryByAction(store.state, this)
            val sectionId = getSectionByBrandId(brandId, feedEntry)
            sectionId?.let {
                store.dispatch(FeedAction.UpdateListToReflectUnFavorite(it, brandId, this))
            }
        }
    }

    override fun newState(state: BaseAppState) {
        // Order matters: the header heart is set first, then the subclass hook runs, and last the
        // list handler, which may dispatch further actions.
        this.contentFeedNewState(state)
        depositCashBackInterstitialNewState(state)
        this.favoritesListNewState(state)
    }

    private fun contentFeedNewState(state: BaseAppState) {
        offerFeedAction?.apply {
            val feedEntry = feedTranslator.getFeedEntryByAction(state, this)

            // Only a logo header names a favorited brand; other header kinds leave all heart
            // LiveData unchanged.
            val lookupBrandId =
                (feedEntry?.contentFeedHeader as? Header.Logo)?.favoritedBrand?.brandId

            lookupBrandId?.run { handleNewState(this, state) }
        }
    }

    private fun handleNewState(brandId: String, state: BaseAppState) {
        val favoritesMap = this.favoritesTranslator.getBrandFavoritesMap(state)
        // A brand with no entry counts as not in flight, so the heart stays enabled.
        val isFavoriteRequestInFlight =
            favoritesMap[brandId]
                ?.isRequestInFlight ?: false

        val wasFavoriteActionSuccess = favoritesMap[brandId]?.wasAttemptToFavoriteSuccessful

        // Only an explicit false stops the animation; null, meaning no attempt is recorded, leaves
        // it as it is.
        if (wasFavoriteActionSuccess == false) {
            shouldAnimateHeart.value = false
        }

        isHeartEnabled.update(!isFavoriteRequestInFlight)

        val isFavorite: Boolean? = favoritesMap[brandId]?.isFavorite

        // With no known favorite state, the heart and tooltip are hidden and heartHighlighted
        // keeps its last value.
        if (isFavorite != null) {
            displayHeartLiveData.update(true)
            displayTooltipLiveData.update((isFavorite == false))
            heartHighlighted.update(isFavorite)
        } else {
            displayHeartLiveData.update(false)
            displayTooltipLiveData.update(false)
        }
    }

    /**
     * Empty hook for subclasses, called between the header and list handlers on each new state.
     */
    open fun depositCashBackInterstitialNewState(state: BaseAppState) {

    }

    private fun favoritesListNewState(state: BaseAppState) {
        offerFeedAction?.apply {
            // Walks every brand in the favorites map, not only the header brand, on each new
            // state.
            this@FavoritesViewModel.favoritesTranslator.getBrandFavoritesMap(state).forEach { pair ->
                val brandId = pair.key

                // A successful attempt that left the brand unfavorited removes its offer; a false
                // value clears the attempt and refreshes the list item.
                when (pair.value.wasAttemptToFavoriteSuccessful) {
                    true -> {
                        if (pair.value.isFavorite == false) {
                            // NOTE: Remove the offer
                            val feedEntry = feedTranslator.getFeedEntryByAction(state, this)
                            // With no section holding the brand, nothing is dispatched for it.
                            val sectionId = getSectionByBrandId(brandId, feedEntry)
                            sectionId?.let {
                                feedEntry?.run {
                                    store.dispatch(
                                        FeedAction.RemoveOfferAction(
                                            it,
                                            brandId,
                                            this.action
                                        )
                                    )
                                }
                            }
                        }
                    }
                    false -> {
                        // NOTE: Update the heart for the favorite.
                        val feedEntry = feedTranslator.getFeedEntryByAction(state, this)
                        val sectionId = getSectionByBrandId(brandId, feedEntry)

                        sectionId?.let {
                            feedEntry?.let { entry ->
                                store.dispatch(FavoriteAction.ClearSuccessfulAttempt(brandId))
                                store.dispatch(
                                    FeedAction.UpdateListToReflectFavorite(
                                        it,
                                        brandId,
                                        entry.action
                                    )
                                )
                            }

                        }
                    }
                    // No attempt recorded for this brand, so nothing is dispatched.
                    null -> Unit
                }
            }
        }
    }

    // Returns the id of the standard section that holds the brand, or null if none does.
    private fun getSectionByBrandId(brandId: String, feedEntry: FeedEntry?): String? {
        // Sections are scanned in order and the first match wins, so a brand found in several
        // standard sections returns the earliest one; a null entry, page data or item list counts
        // as no match.
        feedEntry?.pagedData?.items?.let { sections ->
            for (section in sections) {
                when (section) {
                    is Section.Standard -> {
                        section.content.items?.let { offers ->

                            for (offer in offers) {
                                when (offer) {
                                    is ContentFeedItemBrandInfo -> {
                                        // Only brand info items are compared by id; every other
                                        // item type is skipped.
                                        if (offer.id == brandId) {
                                            return section.id
                                        }

                                    }
                                    else -> noOp()
                                }
                            }
                        }
                    }
                    else -> noOp()
                }
            }
        }

        return null
    }
}
