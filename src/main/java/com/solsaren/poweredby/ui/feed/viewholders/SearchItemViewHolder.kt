/*
 * Binds a feed search-bar header item and shows one of three states: the typed search text with a
 * clear button, a placeholder, or neither. In the first two states the card's corner radius
 * becomes half the visible child's height once it has been laid out. A tap on the whole item
 * passes the item's urlAction to the FeedListener's deep-link handler, and the clear button calls
 * onClearSearch. Each bind also starts a 300 ms animation of the card, whose direction follows the
 * wrapper's animateExit flag. Impressions report one entry built from the search item's id and
 * analytics.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.animation.Animator
import android.animation.AnimatorSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.solsaren.poweredby.ui.feed.search.SearchAnimatorHelper
import dosh.cae.event.ImpressionMetadata

/**
 * These extension properties run findViewById on every access; of them, only searchView is read
 * below, inside searchIconAnimator.
 */
private val View.searchView: CardView get() = findViewById<CardView>(R.id.searchView)
private val View.searchPlaceHolder: TextView get() = findViewById<TextView>(R.id.searchPlaceHolder)
private val View.searchCriteriaContainer: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.searchCriteriaContainer)
private val View.searchValueTitle: TextView get() = findViewById<TextView>(R.id.searchValueTitle)
private val View.searchValueText: TextView get() = findViewById<TextView>(R.id.searchValueText)
private val View.searchValueClearButton: ImageView get() = findViewById<ImageView>(R.id.searchValueClearButton)

internal class SearchItemViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.HeaderItem.SearchBarItem, FeedListener>(itemView) {

    // Cached once at construction and reused across binds of a recycled holder.
    private val searchValueTitle: TextView = itemView.findViewById(R.id.searchValueTitle)
    private val searchValueText: TextView = itemView.findViewById(R.id.searchValueText)
    private val searchValueClearButton: ImageView = itemView.findViewById(R.id.searchValueClearButton)
    private val searchPlaceHolder: TextView = itemView.findViewById(R.id.searchPlaceHolder)
    private val searchCriteriaContainer: ConstraintLayout = itemView.findViewById(R.id.searchCriteriaContainer)
    internal val searchView: CardView = itemView.findViewById(R.id.searchView)

    companion object {
        // attachToRoot is false because the RecyclerView attaches the returned view itself.
        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): SearchItemViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_item_search, parent, false)
            return SearchItemViewHolder(itemView)
        }
    }

    override fun bind(wrapperItem: FeedItemWrapper.HeaderItem.SearchBarItem, listener: FeedListener) {
        super.bind(wrapperItem, listener)

        val searchItem = wrapperItem.headerItem.search
        val searchText = wrapperItem.searchText

        // Null and "" both count as no text, so "pizza" shows the title plus "pizza", while ""
        // falls through to the placeholder branch.
        if (!searchText.isNullOrEmpty()) {//user typed in something
            searchValueTitle.text = searchItem.feedValueTitle
            searchCriteriaContainer.visible()
            searchValueText.text = searchText
            searchValueClearButton.visible()
            searchPlaceHolder.gone()
            // doOnPreDraw fires once, so every bind registers a new callback; a 48 px tall
            // container gives a radius of 24f.
            searchCriteriaContainer.doOnPreDraw { //when view had been laid out so have height set, set radius as half of the height so it rounds it off all the way
                searchView.radius = it.height / 2f
            }
        } else {
            // With neither text nor placeholder, both children are hidden and the radius keeps
            // whatever a previous bind set.
            if (searchItem.feedPlaceholder != null) {
                searchCriteriaContainer.gone()
                searchPlaceHolder.text = searchItem.feedPlaceholder
                searchPlaceHolder.visible()
                searchValueClearButton.gone()

                searchPlaceHolder.doOnPreDraw {
                    searchView.radius = it.height / 2f
                }
            } else {
                searchPlaceHolder.gone()
                searchCriteriaContainer.gone()
            }
        }

        // Both click listeners are replaced on each bind, so a recycled holder acts on the current
        // item's urlAction and listener.
        itemView.setOnClickListener {
            listener.onDeepLinkAction(searchItem.urlAction)
        }

        searchValueClearButton.setOnClickListener {
            listener.onClearSearch()
        }

        // The animation runs on every bind, not only on the first display.
        animateSearch(wrapperItem.animateExit)
    }

    // Returns null when lastWrapperItem or its search is null; otherwise one entry with the search
    // id, the feed item view event name, a null third argument and the search analytics.
    override fun getVisibleImpressions(): List<ImpressionMetadata>? {
        return this.lastWrapperItem
            ?.headerItem
            ?.search
            ?.let { search ->
                listOf(
                    ImpressionMetadata(
                        search.id,
                        CONTENT_FEED_ITEM_VIEW_EVENT_NAME,
                        null,
                        search.analytics
                    )
                )
            }
    }

    // The outer set's 300 ms duration is pushed to its child animators by AnimatorSet, overriding
    // any duration they were built with.
    private fun animateSearch(exit: Boolean) {
        val animatorSet = AnimatorSet()
        val animatorList = ArrayList<Animator>()

        animatorList.add(searchIconAnimator(exit))
        animatorSet.playTogether(animatorList)
        animatorSet.duration = 300L
        animatorSet.start()
    }

    // The alpha animator gets exit while the X translation gets !exit, so the two receive opposite
    // flags; the offset passed is (-10).getDp().
    private fun searchIconAnimator(exit: Boolean): Animator {
        val set = AnimatorSet()
        set.playTogether(*arrayOf<Animator>(
            SearchAnimatorHelper.createAlphaAnimator(itemView.searchView, exit),
            SearchAnimatorHelper.createTranslateAnimatorX(
                itemView.searchView,
                (-10).getDp(),
                !exit)
        ))
        return set
    }
}
