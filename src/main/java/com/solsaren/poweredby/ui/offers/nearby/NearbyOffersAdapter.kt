/*
 * Drives a list of NearbyOffersWrapper items, picking the view holder for each item by its exact
 * runtime class and offering helpers that inspect or prune the current items. The items list,
 * setItems, layoutInflater and the listener come from GenericAdapter. This class only registers
 * one creator per wrapper subclass and filters the list. Each removal method builds a new list
 * without one kind of item and hands it back through setItems.
 */
package com.solsaren.poweredby.ui.offers.nearby

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import dosh.core.ui.common.adapter.GenericAdapter
import dosh.core.ui.common.adapter.GenericViewHolder
import java.util.HashMap

internal class NearbyOffersAdapter(
    context: Context,
    val fragmentManager: FragmentManager,
    listener: NearbyOffersListener
) : GenericAdapter<NearbyOffersWrapper, NearbyOffersListener>(context, listener) {

    /**
     * Keys are exact classes, so a wrapper subclass without its own entry has no creator here.
     * Categories is the only entry that builds its view in code rather than inflating a layout.
     */
    override fun getViewHolderCreators(): Map<Class<out NearbyOffersWrapper>, (ViewGroup) -> GenericViewHolder<out NearbyOffersWrapper, out NearbyOffersListener>> = HashMap<Class<out NearbyOffersWrapper>, (ViewGroup) -> GenericViewHolder<out NearbyOffersWrapper, out NearbyOffersListener>>().apply {
        put(NearbyOffersWrapper.Loading::class.java) { parent ->
            NearbyOffersLoadingViewHolder.create(layoutInflater, parent)
        }
        put(NearbyOffersWrapper.Header::class.java) { parent ->
            NearbyOffersHeaderViewHolder.create(layoutInflater, parent)
        }
        put(NearbyOffersWrapper.Subtitle::class.java) { parent ->
            NearbyOffersSubtitleViewHolder.create(layoutInflater, parent)
        }
        put(NearbyOffersWrapper.SubtitleText::class.java) { parent ->
            NearbyOffersSubtitleTextViewHolder.create(layoutInflater, parent)
        }
        put(NearbyOffersWrapper.NearbyOffer::class.java) { parent ->
            NearbyOffersOfferViewHolder.create(layoutInflater, parent)
        }
        put(NearbyOffersWrapper.Categories::class.java) { parent ->
            NearbyOffersCategoriesViewHolder.create(parent)
        }
        put(NearbyOffersWrapper.DisabledLocation::class.java) { parent ->
            NearbyOffersLocationViewHolder.create(layoutInflater, parent)
        }
        put(NearbyOffersWrapper.CardsNotLinked::class.java) { parent ->
            NearbyOffersCardsNotLinkedViewHolder.create(layoutInflater, parent)
        }
        put(NearbyOffersWrapper.Divider::class.java) { parent ->
            NearbyOffersDividerViewHolder.create(layoutInflater, parent)
        }
        put(NearbyOffersWrapper.BlankCell::class.java) { parent ->
            NearbyOffersBlankCellViewHolder.create(layoutInflater, parent)
        }
    }

    /**
     * True as soon as one NearbyOffer exists. Loading rows, headers and other placeholders do not
     * count.
     */
    fun hasRealOfferItems() = items.firstOrNull { it is NearbyOffersWrapper.NearbyOffer } != null

    /**
     * Loading counts as content, so a list holding only a loading row is not empty, while a list
     * of only headers, dividers or alerts is empty.
     */
    fun isEmpty() = items.firstOrNull {
        it is NearbyOffersWrapper.NearbyOffer || it is NearbyOffersWrapper.Loading
    } == null

    fun cancelLoading() {
        // Drops every Loading item and keeps the rest in order. With no Loading item, setItems
        // still receives an equal new list.
        val filteredItems = items.filter { it !is NearbyOffersWrapper.Loading }
        setItems(filteredItems)
    }

    fun hideLinkCardAlert() {
        // Removes every CardsNotLinked alert the same way. For example, [Header, CardsNotLinked,
        // NearbyOffer] becomes [Header, NearbyOffer].
        val filteredItems = items.filter { it !is NearbyOffersWrapper.CardsNotLinked }
        setItems(filteredItems)
    }
}
