/*
 * Shows featured items in a looping horizontal pager with a dots indicator, and forwards clicks,
 * boosts and impression changes to one outside listener. bind stores the section id and feed
 * adapter, restores any saved page for that section, and then hands the items to the adapter. As
 * pages scroll, the page listener writes the fully visible page back into the feed adapter's
 * scrolling-position map under the section id, so a later bind for the same section resumes there.
 * Stopping and starting auto-scroll also stops and starts impression tracking.
 */
package com.solsaren.poweredby.ui.feed.viewholders.featured

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.pager.DotsIndicator
import com.solsaren.poweredby.ui.common.pager.LoopPageChangeListener
import com.solsaren.poweredby.ui.common.pager.LoopRecyclerViewPager
import com.solsaren.poweredby.ui.feed.FeedAdapter
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerListener
import com.solsaren.poweredby.ui.tracking.viewtrackers.RecyclerViewTracker
import dosh.cae.event.ImpressionMetadata
import dosh.core.SectionContentItem
import dosh.core.model.UrlAction
import dosh.core.model.feed.Analytic

class FeaturedItemsView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ImpressionTrackerListener {

    private val loopRecyclerViewPagerView: LoopRecyclerViewPager
    private val adapter: FeaturedItemAdapter
    private val recyclerViewTracker: RecyclerViewTracker

    /**
     * Nullable, so clicks, boosts and impression updates are dropped while no listener is set.
     */
    var listener: Listener? = null
    var onBannerVisible: ((position: Int) -> Unit)? = null
    /**
     * feedAdapter and sectionId are filled in by bind; until then the page listener stores no
     * position.
     */
    var feedAdapter: FeedAdapter? = null
    var sectionId: String? = null

    /**
     * The setter copies the value straight to the pager, so changing it takes effect at once.
     */
    var autoScroll = true
        set(value) {
            field = value
            loopRecyclerViewPagerView.autoScroll = value
        }

    /**
     * Lazy, so it is first created when init assigns it to the pager.
     */
    private val pageListener: LoopPageChangeListener by lazy {
        object : LoopPageChangeListener {
            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrolled(pages: List<Float>) {
                // indexOf returns the first page whose value is exactly 1f. For example, [0f, 1f,
                // 0f] gives 1, while a mid-swipe [0.4f, 0.6f] gives -1, so nothing is reported.
                val position = pages.indexOf(1f)
                if (position != -1) {
                    onBannerVisible?.invoke(position)
                    // Remember the fully visible page so a rebind restores it
                    sectionId?.let {
                        feedAdapter?.getScrollingPositionMap()?.put(it, position)
                    }
                }
            }

            override fun onPagesReset(pagesCount: Int) {

            }
        }
    }

    init {
        this.orientation = VERTICAL
        inflate(this.context, R.layout.dosh_featured_items, this)
        loopRecyclerViewPagerView = findViewById(R.id.loopRecyclerViewPager)
        loopRecyclerViewPagerView.layoutManager = LinearLayoutManager(this.context, HORIZONTAL, false)
        // The adapter gets a fixed forwarder, so the outer listener can be replaced later without
        // rebuilding the adapter.
        adapter = FeaturedItemAdapter(this.context, object : FeaturedItemAdapter.Listener {
            override fun onClicked(action: UrlAction?, analytics: List<Analytic>?) {
                listener?.onClicked(action, analytics)
            }

            override fun onBoost(item: SectionContentItem.ContentFeedItemFeatured) {
                listener?.onBoost(item)
            }

        })

        loopRecyclerViewPagerView.pageChangeListener = pageListener
        loopRecyclerViewPagerView.adapter = adapter
        findViewById<DotsIndicator>(R.id.dotsIndicator).attach(findViewById(R.id.loopRecyclerViewPager))

        // Tracking starts during construction, before any items are bound.
        recyclerViewTracker = RecyclerViewTracker(loopRecyclerViewPagerView, adapter)
        recyclerViewTracker.impressionTrackerListener = this
        recyclerViewTracker.startTracking()
    }

    fun bind(sectionId: String, wrappers: List<FeaturedItemWrapper>, feedAdapter: FeedAdapter) {
        this.sectionId = sectionId
        this.feedAdapter = feedAdapter

        // The map is untyped, so a missing or non-Int entry yields null, and the pager's current
        // initial position is left as it was.
        val scrollingPosition = feedAdapter.getScrollingPositionMap()[sectionId] as? Int
        if (scrollingPosition != null) {
            loopRecyclerViewPagerView.initialScrollPosition = scrollingPosition
        }

        // The saved position is set before the items, so it is already in place when the new list
        // arrives.
        adapter.setItems(wrappers)

        // With zero or one item the dots are hidden, because there is nothing to page between.
        if (wrappers.size > 1) {
            findViewById<DotsIndicator>(R.id.dotsIndicator).visible()
        } else {
            findViewById<DotsIndicator>(R.id.dotsIndicator).gone()
        }
    }

    fun stopAutoScroll(){
        recyclerViewTracker.stopTracking()
        findViewById<LoopRecyclerViewPager>(R.id.loopRecyclerViewPager).stopAutoScroll()
    }

    fun startAutoScroll(){
        recyclerViewTracker.startTracking()
        findViewById<LoopRecyclerViewPager>(R.id.loopRecyclerViewPager).startAutoScroll()
    }

    /**
     * Recomputed from the tracker on each read rather than cached.
     */
    val visibleImpressions: List<ImpressionMetadata>
        get() {
            return recyclerViewTracker.getVisibleImpressions()
        }

    override fun onVisibleContentChanged(impressions: List<ImpressionMetadata>) {
        listener?.onVisibleContentChanged(impressions)
    }

    /**
     * Combines both callbacks so a single object receives clicks, boosts and impression updates.
     */
    interface Listener : FeaturedItemAdapter.Listener, ImpressionTrackerListener
}
