/*
 * Builds a TabLayout from a segment-bar item's segments, selects the tab whose id matches
 * selectedSegmentId, and forwards later selections to a FeedListener as onSegmentControlClicked
 * with the tab's id. The listener field is set by bind but can be replaced afterwards through
 * setListener; the tab callback reads the field at tap time, so the most recent one is used.
 * updateSelectedSegment moves the selection from outside and so fires the same callback.
 * Impressions use a fixed id rather than per-item data.
 */
package com.solsaren.poweredby.ui.feed.viewholders

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.feed.FeedItemWrapper
import com.solsaren.poweredby.ui.feed.FeedListener
import com.solsaren.poweredby.ui.feed.ImpressionTrackingViewHolder
import com.google.android.material.tabs.TabLayout
import dosh.cae.event.ImpressionMetadata
import dosh.core.utils.noOp

private val View.segmentTabLayout: TabLayout get() = findViewById<TabLayout>(R.id.segmentTabLayout)

/**
 * The same id is reported for every segment bar, whatever its segments.
 */
private const val ANALYTIC_ID = "segment-bar"

/**
 * showDividerBetweenTabs casts the TabLayout child at this index to LinearLayout; if it is not
 * one, the safe cast yields null and no divider is set.
 */
private const val FIRST = 0

internal class SegmentBarViewHolder(itemView: View) :
    ImpressionTrackingViewHolder<FeedItemWrapper.HeaderItem.SegmentBarItem, FeedListener>(itemView) {

    companion object {

        fun create(layoutInflater: LayoutInflater, parent: ViewGroup): SegmentBarViewHolder {
            val itemView = layoutInflater.inflate(R.layout.dosh_feed_section_item_segment_bar, parent, false)
            return SegmentBarViewHolder(itemView)
        }
    }

    /** Who hears a tab tap: the adapter's listener, unless [setListener] gives another. */
    private var listener: FeedListener? = null

    /**
     * Reads and writes the alpha of the whole item view.
     */
    var alpha: Float
        get() = itemView.alpha
        set(value) { itemView.alpha = value }

    fun setListener(listener: FeedListener) {
        this.listener = listener
    }

    /** Selects the tab of [segmentId], when it is not selected already. */
    fun updateSelectedSegment(segmentId: String?) {
        // Calling select() on a matching tab fires onTabSelected, so e.g. segmentId "b" reports
        // "b" to the listener; an unknown id or an already selected tab does nothing.
        val tabs = itemView.segmentTabLayout
        (0 until tabs.tabCount).mapNotNull { tabs.getTabAt(it) }.firstOrNull { it.tag == segmentId && !it.isSelected }?.select()
    }

    override fun bind(wrapperItem: FeedItemWrapper.HeaderItem.SegmentBarItem, listener: FeedListener) {
        super.bind(wrapperItem, listener)
        this.listener = listener

        // A recycled holder keeps the previous item's tabs and listener, so they are cleared before rebuilding.
        itemView.segmentTabLayout.clearOnTabSelectedListeners()
        itemView.segmentTabLayout.removeAllTabs()

        wrapperItem.headerItem.segments.forEach { segmentItem ->
            val tab = itemView.segmentTabLayout.newTab()
            tab.text = segmentItem.title
            tab.tag = segmentItem.id
            itemView.segmentTabLayout.addTab(tab)
            // TabLayout also selects the first tab it receives, so when no id matches, the first
            // segment stays selected.
            if (segmentItem.id == wrapperItem.selectedSegmentId) tab.select()
        }

        // The listener is added after the tabs are built, so the initial selection during bind is
        // not reported.
        itemView.segmentTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A missing or non-String tag makes the cast null, and nothing is reported.
                val segmentId = tab?.tag as? String
                segmentId?.let { this@SegmentBarViewHolder.listener?.onSegmentControlClicked(it) }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                noOp()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                noOp()
            }
        })

        // Reapplied on each bind to the same tab strip.
        showDividerBetweenTabs(itemView.segmentTabLayout)
    }

    override fun getVisibleImpressions(): List<ImpressionMetadata>? =
        this.lastWrapperItem?.headerItem?.let {
            listOf(ImpressionMetadata(ANALYTIC_ID, CONTENT_FEED_ITEM_VIEW_EVENT_NAME, null, null))
        }

    /**
     * Uses a light-gray drawable sized 2.getDp() square with a 1.getDp() corner radius, shown only
     * between tabs, with 10.getDp() of divider padding.
     */
    private fun showDividerBetweenTabs(tabLayout: TabLayout) {
        val tabStrip = tabLayout.getChildAt(FIRST) as? LinearLayout
        tabStrip?.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val drawable = GradientDrawable()
        drawable.cornerRadius = (1).getDp().toFloat()
        drawable.setColor(Color.LTGRAY)
        drawable.setSize(2.getDp(), 2.getDp())
        tabStrip?.dividerPadding = 10.getDp()
        tabStrip?.dividerDrawable = drawable
    }

}
