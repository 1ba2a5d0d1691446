/*
 * Keeps a content ViewPager and a description ViewPager on the same page and updates a next-page
 * button whose text follows per-page titles. Subclasses supply the page transformer and a
 * page-selected hook, and they set adapters and titles once the view exists. Selecting a page in
 * either pager moves the other, and the button moves the content pager forward until its last
 * page. Listeners are added in onViewCreated and removed in onDestroyView, and the content pager's
 * scroller is replaced by reflection.
 */
package com.solsaren.poweredby.ui.common.pager

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DoshCirclePageIndicator
import com.solsaren.poweredby.ui.common.extensions.invisible
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.extensions.withViews
import com.solsaren.poweredby.ui.onboarding.education.ContentAdapter
import com.solsaren.poweredby.ui.onboarding.education.DescriptionAdapter
import dosh.core.log.DoshLogger

/**
 * The Fragment-side lookups go through requireView and throw when there is no view. The View-side
 * ones below work from a view passed in directly.
 */
private val PagerFragment.contentPager: ViewPager get() = requireView().findViewById<ViewPager>(R.id.contentPager)
private val PagerFragment.descriptionPager: ViewPager get() = requireView().findViewById<ViewPager>(R.id.descriptionPager)
private val PagerFragment.pageIndicator: DoshCirclePageIndicator get() = requireView().findViewById<DoshCirclePageIndicator>(R.id.pageIndicator)
private val PagerFragment.btnNextPage: Button get() = requireView().findViewById<Button>(R.id.btnNextPage)

private val View.contentPager: ViewPager get() = findViewById<ViewPager>(R.id.contentPager)
private val View.descriptionPager: ViewPager get() = findViewById<ViewPager>(R.id.descriptionPager)
private val View.btnNextPage: Button get() = findViewById<Button>(R.id.btnNextPage)

abstract class PagerFragment(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId) {

    private var buttonTitles = emptyList<String>()
    // Set from the content adapter and used for the last-page check and to stop nextPage at the
    // end. It stays 0 until setContentAdapter runs.
    private var pageCount: Int = 0
    internal var isLastPage = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changePagerScroller(view.contentPager)
        view.contentPager.setPageTransformer(false, pageTransformer)
        view.contentPager.addOnPageChangeListener(pageChangeListener)
        view.descriptionPager.addOnPageChangeListener(descriptionPageChangeListener)
        view.btnNextPage.setOnClickListener {
            onNextPage(view.contentPager.currentItem, isLastPage)
        }
        // Calls only the subclass hook for the first page; this call does not update isLastPage or
        // the button text.
        onPageSelected(0)
    }

    internal fun setContentAdapter(adapter: ContentAdapter) {
        pageCount = adapter.count
        withViews {
            contentPager.adapter = adapter
            // A limit equal to the page count keeps every page alive.
            contentPager.offscreenPageLimit = adapter.count
        }
    }

    internal fun setDescriptionAdapter(adapter: DescriptionAdapter) {
        withViews {
            descriptionPager.adapter = adapter
            descriptionPager.offscreenPageLimit = adapter.count
            // The dot indicator follows the description pager and is hidden when there is only one
            // page.
            if (adapter.count > 1) {
                pageIndicator.setViewPager(descriptionPager)
            } else {
                pageIndicator.invisible()
            }
        }
    }

    fun setButtonTitles(titles: List<String>) {
        withViews {
            buttonTitles = titles
            btnNextPage.visible()
            // Only the first title is shown here. Later titles are picked per page by the content
            // listener, with the same fallback label.
            btnNextPage.text = buttonTitles.firstOrNull() ?: getString(R.string.dosh_next)
        }
    }

    protected val buttonTitlesSize
        get() = buttonTitles.size

    private fun nextPage() {
        withViews {
            val nextIndex = contentPager.currentItem + 1
            // Pages do not wrap around, so by default a click on the last page does nothing.
            if (nextIndex < pageCount) {
                contentPager.setCurrentItem(nextIndex, true)
            }
        }
    }

    open fun onNextPage(position: Int, isLastPage: Boolean) {
        nextPage()
    }

    open fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // no-op
    }

    abstract fun onPageSelected(position: Int)

    abstract val pageTransformer: ViewPager.PageTransformer

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            // no-op
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@PagerFragment.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            isLastPage = position == pageCount - 1
            // The description pager's own listener sets the content pager back to this same item.
            // ViewPager returns early for the item it already shows, which ends the exchange.
            descriptionPager?.setCurrentItem(position, true)
            this@PagerFragment.onPageSelected(position)
            btnNextPage?.visible()
            // Titles are indexed by page, and a missing title shows the default label.
            btnNextPage?.text = buttonTitles.getOrNull(position)
                ?: getString(R.string.dosh_next)
        }
    }

    private val descriptionPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            // no-op
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // no-op
        }

        override fun onPageSelected(position: Int) {
            contentPager?.setCurrentItem(position, true)
        }
    }

    override fun onDestroyView() {
        view?.contentPager?.removeOnPageChangeListener(pageChangeListener)
        view?.descriptionPager?.removeOnPageChangeListener(descriptionPageChangeListener)
        super.onDestroyView()
    }

    private fun changePagerScroller(viewPager: ViewPager) {
        try {
            // Replaces ViewPager's private mScroller with a ViewPagerScroller. Any failure, such
            // as the field not existing, is logged and the stock scroller stays.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            val scroller = ViewPagerScroller(viewPager.context)
            scrollerField.set(viewPager, scroller)
        } catch (e: Exception) {
            DoshLogger.e(e.stackTraceToString())
        }
    }
}
