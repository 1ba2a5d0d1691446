/*
 * Supplies the feed filter list adapter with one view-holder factory per row type, so radio
 * groups, checkbox groups and dividers each render through their own holder, built from the
 * adapter's layoutInflater and the parent ViewGroup passed in.
 */
package com.solsaren.poweredby.ui.feed.filter

import android.content.Context
import android.view.ViewGroup

import com.solsaren.poweredby.ui.feed.filter.view.FeedFilterCheckBoxGroupViewHolder
import com.solsaren.poweredby.ui.feed.filter.view.FeedFilterDividerViewHolder
import com.solsaren.poweredby.ui.feed.filter.view.FeedFilterRadioGroupViewHolder

import dosh.core.ui.common.adapter.GenericAdapter
import dosh.core.ui.common.adapter.GenericViewHolder

class FeedFilterAdapter(context: Context, listener: FeedFilterListener) : GenericAdapter<FeedFilterItemWrapper, FeedFilterListener>(context, listener) {

    /**
     * Keyed by the concrete wrapper class; a new HashMap is built on every call, and a wrapper
     * type missing from it has no factory here.
     */
    override fun getViewHolderCreators(): Map<Class<out FeedFilterItemWrapper>, (parent: ViewGroup) -> GenericViewHolder<out FeedFilterItemWrapper, out FeedFilterListener>> =
        HashMap<Class<out FeedFilterItemWrapper>, (parent: ViewGroup) -> GenericViewHolder<out FeedFilterItemWrapper, out FeedFilterListener>>().apply {
            put(FeedFilterItemWrapper.RadioGroup::class.java) { FeedFilterRadioGroupViewHolder.create(layoutInflater, it) }
            put(FeedFilterItemWrapper.CheckBoxGroup::class.java) { FeedFilterCheckBoxGroupViewHolder.create(layoutInflater, it) }
            put(FeedFilterItemWrapper.Divider::class.java) { FeedFilterDividerViewHolder.create(layoutInflater, it) }
        }

}
