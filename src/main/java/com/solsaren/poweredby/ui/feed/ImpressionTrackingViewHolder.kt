package com.solsaren.poweredby.ui.feed

import android.view.View

import androidx.annotation.CallSuper

import dosh.cae.event.ImpressionMetadata
import dosh.cae.spec.generated.ContentFeedSpec
import dosh.core.ui.common.adapter.GenericListener
import dosh.core.ui.common.adapter.GenericViewHolder

/**
 * Wraps the common code dealing with analytics and impression tracking of RecyclerView ViewHolders and their bound data items
 *
 * @param WRAPPER the data type of the bound item
 * @param LISTENER the type of the relevant listener
 */
abstract class ImpressionTrackingViewHolder<WRAPPER, LISTENER: GenericListener<in WRAPPER>>(itemView: View) : GenericViewHolder<WRAPPER, LISTENER>(itemView) {
    protected var lastWrapperItem: WRAPPER? = null

    /**
     * Overrides must call super, or lastWrapperItem stops tracking the most recently bound item.
     * It stays null until the first bind.
     */
    @CallSuper
    override fun bind(wrapperItem: WRAPPER, listener: LISTENER) {
        super.bind(wrapperItem, listener)
        lastWrapperItem = wrapperItem
    }

    /**
     * May return null instead of a list of the impressions currently on screen.
     */
    abstract fun getVisibleImpressions(): List<ImpressionMetadata>?

    companion object {
        val CONTENT_FEED_ITEM_VIEW_EVENT_NAME: String = ContentFeedSpec.ContentFeedItemViewed().name
    }
}
