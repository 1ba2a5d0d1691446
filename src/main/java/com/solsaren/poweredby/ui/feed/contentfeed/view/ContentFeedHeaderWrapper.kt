/*
 * Base for content feed headers, each of which owns one view placed inside a
 * CollapsingToolbarLayout. Callers run create first, which builds the subclass view and adds it to
 * the toolbar. Then bind narrows the generic header to the subclass type and passes it to doBind.
 * The lateinit view that create sets backs reservedHeight and the subclasses' binding and inset
 * methods, so using any of them before create throws.
 */
package com.solsaren.poweredby.ui.feed.contentfeed.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import com.solsaren.poweredby.utils.SystemUiHelper
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import dosh.core.model.feed.ContentFeedScreen
import dosh.core.utils.noOp

abstract class ContentFeedHeaderWrapper<T : ContentFeedScreen.Header> {

    protected lateinit var view: View

    /**
     * Sum of the laid-out height and the top margin; for example, 56 px tall with a 24 px top
     * margin gives 80. Before layout the height is 0, and params that are not MarginLayoutParams
     * add nothing.
     */
    val reservedHeight: Int
        get() {
            val height = view.height
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            return height + (params?.topMargin ?: 0)
        }

    @SuppressWarnings("LongParameterList")
    fun create(
        activity: Activity,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        topView: FrameLayout,
        systemUiHelper: SystemUiHelper? = null,
    ) {
        val view = createView(activity, topView, systemUiHelper)
        // The view is attached before it is stored, so if addView throws, the field stays unset.
        collapsingToolbarLayout.addView(view)
        this.view = view
    }

    abstract fun createView(activity: Activity, topView: FrameLayout, systemUiHelper: SystemUiHelper?): View

    @SuppressWarnings("LongParameterList")
    @Suppress("TooGenericExceptionCaught")
    fun bind(
        header: ContentFeedScreen.Header,
        activity: Activity,
        appBarLayout: AppBarLayout,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        topView: FrameLayout,
    ) {
        // The cast to T is unchecked, so a header of another subtype fails inside the subclass
        // override. That ClassCastException, like any other one raised while binding, is
        // swallowed, and binding stops quietly.
        try {
            @Suppress("UNCHECKED_CAST")
            doBind(header as T, activity, appBarLayout, collapsingToolbarLayout, topView)
        } catch (ex: ClassCastException) {
            noOp()
        }
    }

    @SuppressWarnings("LongParameterList")
    abstract fun doBind(
        header: T,
        activity: Activity,
        appBarLayout: AppBarLayout,
        collapsingToolbarLayout: CollapsingToolbarLayout,
        topView: FrameLayout,
    )

    abstract fun showRoundCorners(): Boolean

    abstract fun viewForTopInsets(): View?

    open fun onInsetsSet(insets: WindowInsets) {
        noOp()
    }

    @SuppressWarnings("LongParameterList")
    open fun clear(appBarLayout: AppBarLayout, collapsingToolbarLayout: CollapsingToolbarLayout, topView: FrameLayout) {}

    companion object {
        /**
         * Zero clears every AppBarLayout scroll flag, so the collapsing toolbar stays fixed
         * instead of scrolling with the content.
         */
        const val SCROLL_FLAG_DISABLE_SCROLL = 0
    }
}
