/*
 * Keeps the header of one content feed in step with the store. onCreate records the feed's deep
 * link once, subscribes, and runs the current state through newState. newState looks up the
 * store's entry for that deep link and publishes a HeaderData only when the header differs from
 * the last one. The HeaderData also records whether the header's type changed and carries the
 * program name. The subscription ends in onCleared.
 */
package com.solsaren.poweredby.ui.feed.contentfeed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dosh.cae.analytics.FeedAnalyticsService
import dosh.core.arch.redux.translator.FeedTranslator
import dosh.core.arch.redux.translator.RootStateTranslator
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.ActionButton
import dosh.core.model.Base64Image
import dosh.core.model.FormattedText
import dosh.core.model.feed.ContentFeedScreen
import dosh.core.redux.appstate.BaseAppState
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

/**
 * Publishes the header of one content feed (with the program name) whenever the store's entry
 * for that feed gets a new one.
 */
class ContentFeedViewModel(
    private val store: StoreType<BaseAppState>,
    private val feedTranslator: FeedTranslator,
    @Suppress("UNUSED_PARAMETER") feedAnalyticsService: FeedAnalyticsService,
    private val rootStateTranslator: RootStateTranslator
) : ViewModel(), StoreSubscriber<BaseAppState> {

    /**
     * headerTypeChanged is true for the first header and whenever the new header's runtime class
     * differs from the previous one's.
     */
    data class HeaderData(val header: ContentFeedScreen.Header, val headerTypeChanged: Boolean, val programName: String)

    data class ActionCard(
        val title: String,
        val titleIconBase64: Base64Image?,
        val body: FormattedText,
        val primaryActionButton: ActionButton?,
        val secondaryActionButton: ActionButton?
    )

    private val _headerLiveData = MutableLiveData<HeaderData>()
    val headerLiveData: LiveData<HeaderData> = _headerLiveData

    /**
     * The store holds no action card for content feeds, so this stays empty and the card hidden.
     */
    val actionCardLiveData: LiveData<ActionCard?> = MutableLiveData(null)

    /**
     * Set by the first onCreate only; while it is null, newState publishes nothing.
     */
    private var deepLink: DeepLinkAction.FeedNavigation.ContentFeed? = null

    fun onCreate(deepLink: DeepLinkAction.FeedNavigation.ContentFeed) {
        // Later calls keep the first deep link and do not subscribe a second time.
        if (this.deepLink != null) return
        this.deepLink = deepLink
        store.subscribe(this)
        // Runs the current state through newState directly; a header equal to the published one is
        // dropped there.
        newState(store.state)
    }

    override fun newState(state: BaseAppState) {
        val action = deepLink ?: return
        // Nothing is published while the store has no entry for this feed or the entry has no
        // header.
        val header = feedTranslator.getFeedEntryByAction(state, action)?.contentFeedHeader ?: return
        val previous = _headerLiveData.value?.header
        // Headers equal to the last published one are skipped, so observers see only changes.
        if (header == previous) return
        _headerLiveData.value = HeaderData(
            header,
            previous == null || previous::class != header::class,
            rootStateTranslator.getProgramName(state)
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Stops store updates from reaching this cleared view model.
        store.unsubscribe(this)
    }
}
