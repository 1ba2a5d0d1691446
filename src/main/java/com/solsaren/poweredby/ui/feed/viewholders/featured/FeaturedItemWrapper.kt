/*
 * Wraps a featured feed item together with its locked flag so the list adapter's diffing can
 * decide whether a row is the same entry and whether it needs rebinding.
 */
package com.solsaren.poweredby.ui.feed.viewholders.featured

import dosh.core.SectionContentItem
import dosh.core.ui.common.Differentiator

sealed class FeaturedItemWrapper : Differentiator {
    data class Item(
        val item: SectionContentItem.ContentFeedItemFeatured,
        val locked: Boolean
    ) : FeaturedItemWrapper() {
        /**
         * Identity rests on the item id alone, so a featured item whose other fields change still
         * counts as the same row and is updated in place.
         */
        override fun areItemsTheSame(instance: Differentiator): Boolean =
            instance is Item && instance.item.id == item.id

        /**
         * Content is compared field by field rather than by data-class equality, so item
         * properties outside this list never trigger a rebind, while a change to locked alone
         * does.
         */
        override fun areContentsTheSame(instance: Differentiator): Boolean =
            instance is Item &&
                instance.item.analytics == item.analytics &&
                instance.item.background == item.background &&
                instance.item.displaySize == item.displaySize &&
                instance.item.icon == item.icon &&
                instance.item.iconActionButton == item.iconActionButton &&
                instance.item.pill == item.pill &&
                instance.item.title == item.title &&
                instance.item.subtitle == item.subtitle &&
                instance.locked == locked
    }
}
