/*
 * Turns a list of offer widget items into RecyclerView rows, picking layout and spacing from the
 * widget style fixed at construction. update replaces the held list with at most the style's
 * maxItems entries and redraws every row. onBindViewHolder then sends each item, by its subtype,
 * to the matching holder, and tells it whether it is the last row. Every holder created gets the
 * same listener.
 */
package com.solsaren.poweredby.ui.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import dosh.core.model.OffersWidgetItem

internal class OffersWidgetAdapter(
    private val widgetStyle: Style,
    private val offerWidgetListener: OfferWidgetListener
) : RecyclerView.Adapter<BaseWidgetItemViewHolder>() {

    /**
     * Only update changes this list, so the count and positions always match the last
     * notifyDataSetChanged.
     */
    private val offers = mutableListOf<OffersWidgetItem>()

    init {
        setHasStableIds(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseWidgetItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (widgetStyle) {
            Style.HorizontalList -> {
                val itemView = inflater.inflate(R.layout.dosh_item_view_offer, parent, false)
                // Horizontal rows take the width of their content and sit 16 dp apart through an
                // end margin.
                itemView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    marginEnd = getDp(16)
                }
                BaseWidgetItemViewHolder.OfferItemActivationViewHolder(itemView, offerWidgetListener)
            }
            Style.Grid -> {
                val itemView = inflater.inflate(R.layout.dosh_item_view_offer, parent, false)
                // Grid cells get 16 dp of top padding instead of a margin.
                itemView.updatePadding(top = getDp(16))
                BaseWidgetItemViewHolder.OfferItemActivationViewHolder(itemView, offerWidgetListener)
            }
            Style.VerticalList -> {
                val itemView = inflater.inflate(R.layout.dosh_item_view_offer_vertical, parent, false)
                BaseWidgetItemViewHolder.OfferItemActivationViewHolder(itemView, offerWidgetListener)
            }
        }
    }

    override fun onBindViewHolder(holder: BaseWidgetItemViewHolder, position: Int) {
        // With three items, only position 2 gets true, so only the final row hides its bottom
        // divider.
        val hideBottomDivider = position == itemCount - 1
        when (val offersWidgetItem = offers[position]) {
            is OffersWidgetItem.OffersWidgetItemActivation -> bindOfferWidgetItemActivation(holder, offersWidgetItem, hideBottomDivider)
        }
    }

    private fun bindOfferWidgetItemActivation(holder: BaseWidgetItemViewHolder, offersWidgetItem: OffersWidgetItem.OffersWidgetItemActivation, hideBottomDivider: Boolean) {
        // A holder of any other subtype is left unbound.
        if (holder is BaseWidgetItemViewHolder.OfferItemActivationViewHolder) {
            holder.bind(offersWidgetItem, hideBottomDivider)
        }
    }

    override fun getItemCount() = offers.size

    /**
     * Every instance of one subtype shares a view type. onCreateViewHolder ignores this value and
     * builds rows by style alone.
     */
    override fun getItemViewType(position: Int) = offers[position].javaClass.hashCode()

    @Suppress("MemberVisibilityCanBePrivate")
    fun update(offers: List<OffersWidgetItem>?) {
        // A null list is ignored and the current rows stay, while an empty list clears them. For
        // example, five offers with maxItems 3 keep the first three.
        offers?.apply {
            this@OffersWidgetAdapter.offers.clear()
            this@OffersWidgetAdapter.offers.addAll(this.take(widgetStyle.maxItems))
            notifyDataSetChanged()
        }
    }
}
