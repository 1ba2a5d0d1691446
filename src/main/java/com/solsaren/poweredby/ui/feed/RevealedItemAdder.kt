/*
 * Appends a reveal card for one slide-to-reveal section item to a shared list once a feed
 * navigation target arrives.
 */
package com.solsaren.poweredby.ui.feed

import dosh.core.SectionContentItem
import dosh.core.deeplink.DeepLinkAction

internal class RevealedItemAdder(
    private val items: MutableList<FeedItemWrapper>,
    private val sectionId: String,
    private val sectionContentItem: SectionContentItem.ContentFeedItemSlideToRevealCard,
    private val locked: Boolean,
) : Function1<DeepLinkAction.FeedNavigation, Boolean> {
    /**
     * Mutates the caller's list and returns the result of add.
     */
    override fun invoke(feedNavigation: DeepLinkAction.FeedNavigation): Boolean =
        items.add(FeedItemWrapper.RevealCard(sectionId, sectionContentItem, locked, feedNavigation))
}
