/*
 * Backs the welcome offer modal with state from a redux store. The init block builds the modal's
 * content once from the current store state and then subscribes, so later state changes reach only
 * the loading, error and dismiss flags through newState and never rebuild uiModel. User actions in
 * the modal are sent back to the store as WelcomeOfferAction values, and onCleared ends the
 * subscription.
 */
package com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.modal

import android.app.Application
import android.text.style.URLSpan
import androidx.annotation.VisibleForTesting
import androidx.core.text.HtmlCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import dosh.core.SectionContentItem
import dosh.core.arch.redux.translator.FeedTranslator
import dosh.core.deeplink.DeepLinkAction
import dosh.core.deeplink.DeepLinkManager
import dosh.core.extensions.update
import dosh.core.model.Section
import dosh.core.model.feed.WelcomeOfferDetails
import dosh.core.redux.action.WelcomeOfferAction
import dosh.core.redux.appstate.BaseAppState
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

class WelcomeOfferViewModel(
    application: Application,
    private val store: StoreType<out BaseAppState>,
    private val feedTranslator: FeedTranslator,
    private val deepLinkManager: DeepLinkManager
) : AndroidViewModel(application), StoreSubscriber<BaseAppState> {
    val uiModel = MutableLiveData<WelcomeOfferModalUiModel>()
    val loading = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable?>()
    val shouldDismiss = MutableLiveData<Boolean>()

    /**
     * Building the model before subscribing gives observers content at once, and because newState
     * never calls updateUiModel this is the only time uiModel is filled.
     */
    init {
        updateUiModel(store.state)
        store.subscribe(this)
    }

    override fun newState(state: BaseAppState) {
        // When the translator finds no welcome offer state, none of the three LiveData values
        // change.
        feedTranslator.getWelcomeOfferAppState(state)?.let { welcomeOfferAppState ->
            loading.update(welcomeOfferAppState.loading)
            error.update(welcomeOfferAppState.error)
            shouldDismiss.update(welcomeOfferAppState.shouldDismiss)
        }
    }

    fun reset() {
        store.dispatch(WelcomeOfferAction.Reset)
    }

    fun onModalShown() {
        store.dispatch(WelcomeOfferAction.ModalShown)
    }

    fun activateOffer(offer: WelcomeOfferDetails) {
        val uiModel = uiModel.value
        // A model built with any selected offer counts as a reselect, even one at position 0,
        // since only null means nothing was chosen.
        val didReselect = uiModel?.selectedPosition != null
        store.dispatch(WelcomeOfferAction.ActivateWelcomeOffer(offer, didReselect))
    }

    fun onErrorHandled() {
        store.dispatch(WelcomeOfferAction.ActivateWelcomeOfferErrorHandled)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun updateUiModel(state: BaseAppState) {
        // Returns without touching uiModel when there is no feed, no matching section or no
        // welcome offer item, so observers keep the previous value.
        val feed = feedTranslator.getFeedAppState(state) ?: return
        // The welcome offer section is the one whose first item is a welcome offer
        val section = feed.getFeedEntryByAction(DeepLinkAction.FeedNavigation.MAIN_FEED)?.pagedData?.items?.firstOrNull { section ->
            section.content?.items?.firstOrNull() is SectionContentItem.ContentFeedItemWelcomeOffer
        } ?: return
        // The section was picked by its first item, so this returns that same first item, now
        // cast.
        val model = section.content?.items?.firstNotNullOfOrNull {
            it as? SectionContentItem.ContentFeedItemWelcomeOffer
        } ?: return
        val action = getDeepLinkAction(model, deepLinkManager)
        // Title, subtitle and button fall back to empty strings when the action is null or of any
        // other DeepLinkAction type.
        val title = (action as? DeepLinkAction.WelcomeOffer)?.title ?: ""
        val subtitle = (action as? DeepLinkAction.WelcomeOffer)?.subtitle ?: ""
        val button = (action as? DeepLinkAction.WelcomeOffer)?.button ?: ""

        // Stays null when no offer is selected, and indexOf yields -1 if the selected offer is not
        // in the offers list.
        val selectedPosition = model.selectedOffer?.let {
            model.offers.indexOf(it)
        }

        // Only Timed sections supply an expiration; other section types give null.
        val uiModel = WelcomeOfferModalUiModel(
            title,
            subtitle,
            button,
            (section as? Section.Timed)?.expiration,
            model.offers,
            selectedPosition
        )

        this.uiModel.update(uiModel)
    }

    private fun getDeepLinkAction(model: SectionContentItem.ContentFeedItemWelcomeOffer, deepLinkManager: DeepLinkManager): DeepLinkAction? {
        // The button's own WelcomeOffer action takes precedence over any link in the sub text.
        val deepLinkAction = model.buttonAction?.deepLinkAction
        if (deepLinkAction is DeepLinkAction.WelcomeOffer) {
            return deepLinkAction
        }

        // Otherwise fall back to the first link found in the sub text
        val htmlText = model.subText?.htmlText ?: return null
        val spanned = HtmlCompat.fromHtml(htmlText, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val spans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
        // Only the first URLSpan in the parsed HTML is used, and a text with no links yields an
        // empty slug that is still passed to parse.
        val slug = spans?.firstOrNull()?.url ?: ""
        return deepLinkManager.parse(slug)
    }

    override fun onCleared() {
        super.onCleared()
        // Without this the store would keep delivering state to a cleared ViewModel.
        store.unsubscribe(this)
    }
}
