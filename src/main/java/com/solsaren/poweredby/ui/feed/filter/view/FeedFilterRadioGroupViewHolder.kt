/*
 * Shows one filter group as a titled RadioGroup, with one option button per item in the wrapper.
 * Each bind clears the RadioGroup and builds the buttons again from the wrapper's items. When a
 * button's check state changes, the new state is written back into the item and reported to the
 * listener. create inflates the group layout and wraps it in a new holder.
 */
package com.solsaren.poweredby.ui.feed.filter.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.AppCompatRadioButton
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.feed.filter.FeedFilterItemWrapper
import com.solsaren.poweredby.ui.feed.filter.FeedFilterListener
import dosh.core.ui.common.adapter.GenericViewHolder

internal class FeedFilterRadioGroupViewHolder(itemView: View) :
    GenericViewHolder<FeedFilterItemWrapper.RadioGroup, FeedFilterListener>(itemView) {

    @VisibleForTesting
    val title: TextView = itemView.findViewById(R.id.titleText)

    @VisibleForTesting
    val radioGroup: RadioGroup = itemView.findViewById(R.id.itemContainer)

    override fun bind(wrapperItem: FeedFilterItemWrapper.RadioGroup, listener: FeedFilterListener) {
        super.bind(wrapperItem, listener)
        val context = itemView.context
        title.text = wrapperItem.title

        // A recycled holder still holds the buttons from its last bind, so without this the old
        // options would pile up next to the new ones.
        radioGroup.removeAllViews()

        wrapperItem.items.forEachIndexed { index, item ->
            val radioButton = AppCompatRadioButton(context)
            // The option's position becomes the button id, so the third option gets id 2; ids only
            // need to be unique within this group.
            radioButton.id = index
            radioButton.text = item.title
            // The initial state is applied before the change listener exists, so restoring a saved
            // selection does not call onOptionSelected.
            radioButton.isChecked = item.isChecked
            radioButton.styleButtonForFeedFilter()
            // Picking a new option fires twice, once with false for the button the RadioGroup
            // unchecks and once with true for the picked one, and the item flags follow both
            // changes.
            radioButton.setOnCheckedChangeListener { _, isChecked ->
                item.isChecked = isChecked
                listener.onOptionSelected(wrapperItem.id, item.id, isChecked)
            }
            radioGroup.addView(radioButton)
        }
    }

    companion object {
        fun create(
            layoutInflater: LayoutInflater,
            parent: ViewGroup
        ): FeedFilterRadioGroupViewHolder {
            val view = layoutInflater.inflate(R.layout.dosh_feed_filter_group, parent, false)
            return FeedFilterRadioGroupViewHolder(view)
        }
    }
}
