/*
 * Connects a store with app state to the offer-sharing UI. The view model subscribes on creation,
 * and on each new state it pulls the offer-sharing part through the translator and passes the
 * source and state pair to the LiveData. A feed tap dispatches Initialize with that offer, and the
 * UI builds the share sheet from the source with shareChooser. onShareCompleted dispatches Reset,
 * and onCleared drops the subscription.
 */
package com.solsaren.poweredby.ui.feed.share

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import dosh.core.SectionContentItem.ContentFeedItemOfferShare
import dosh.core.arch.redux.translator.OfferSharingTranslator
import dosh.core.extensions.update
import dosh.core.model.offers.OfferSharingSource
import dosh.core.model.offers.OfferSharingState
import dosh.core.redux.action.OfferSharingAction
import dosh.core.redux.appstate.BaseAppState

import javax.inject.Inject

import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

class OfferSharingViewModel @Inject constructor(
    private val store: StoreType<out BaseAppState>,
    private val offerSharingTranslator: OfferSharingTranslator
) : ViewModel(), StoreSubscriber<BaseAppState> {

    val offerSharingLiveData = MutableLiveData<Pair<OfferSharingSource, OfferSharingState>>()

    init {
        store.subscribe(this)
    }

    override fun newState(baseAppState: BaseAppState) {
        // A state with no offer-sharing part is skipped, so the LiveData keeps its last pair
        // rather than being cleared.
        offerSharingTranslator.getOfferSharingAppState(baseAppState)?.let { offerSharingAppState ->
            offerSharingLiveData.update(offerSharingAppState.source to offerSharingAppState.state)
        }
    }

    fun onShareClickedFromFeed(offerShareItem: ContentFeedItemOfferShare) {
        store.dispatch(OfferSharingAction.Initialize(source = OfferSharingSource.Offers(offerShareItem)))
    }

    /** Android's share sheet for the share text and link that the server sent with the offer. */
    fun shareChooser(source: OfferSharingSource): Intent = when (source) {
        is OfferSharingSource.Offers -> Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "${source.item.shareText} ${source.item.url}"), source.item.buttonTitle)
    }

    fun onShareCompleted() {
        store.dispatch(OfferSharingAction.Reset)
    }

    override fun onCleared() {
        super.onCleared()
        // Without this the store would keep a reference to the cleared view model and go on
        // calling newState.
        store.unsubscribe(this)
    }
}
