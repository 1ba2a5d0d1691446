/*
 * Shows one multiple-choice selector as a title over a column of check boxes, one per item,
 * rebuilt on every bind; each toggle updates the item's isChecked and forwards the change to
 * FeedFilterListener.onOptionSelected.
 */
package com.solsaren.poweredby.ui.feed.filter.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.AppCompatCheckBox
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.feed.filter.FeedFilterItemWrapper
import com.solsaren.poweredby.ui.feed.filter.FeedFilterListener
import dosh.core.ui.common.adapter.GenericViewHolder

internal class FeedFilterCheckBoxGroupViewHolder(
    itemView: View
) : GenericViewHolder<FeedFilterItemWrapper.CheckBoxGroup, FeedFilterListener>(itemView) {

    @VisibleForTesting
    val title = itemView.findViewById<TextView>(R.id.titleText)

    @VisibleForTesting
    val radioGroup = itemView.findViewById<RadioGroup>(R.id.itemContainer)

    companion object {
        fun create(
            layoutInflater: LayoutInflater,
            parent: ViewGroup
        ): FeedFilterCheckBoxGroupViewHolder {
            val itemView = layoutInflater.inflate(
                R.layout.dosh_feed_filter_group,
                parent,
                false
            )
            return FeedFilterCheckBoxGroupViewHolder(itemView)
        }
    }

    override fun bind(
        wrapperItem: FeedFilterItemWrapper.CheckBoxGroup,
        listener: FeedFilterListener
    ) {
        super.bind(wrapperItem, listener)

        val context = itemView.context

        title.text = wrapperItem.title

        // The holder may be rebound to another group, so old boxes are removed before the new ones
        // are added.
        radioGroup.removeAllViews()

        wrapperItem.items.forEach { item ->
            val checkBox = AppCompatCheckBox(context).apply {
                text = item.title
                // Set before the change listener is attached, so the initial state does not
                // trigger onOptionSelected.
                isChecked = item.isChecked
                styleButtonForFeedFilter()
                setOnCheckedChangeListener { _, isChecked ->
                    item.isChecked = isChecked
                    listener.onOptionSelected(wrapperItem.id, item.id, isChecked)
                }
            }

            radioGroup.addView(checkBox)
        }
    }
}
