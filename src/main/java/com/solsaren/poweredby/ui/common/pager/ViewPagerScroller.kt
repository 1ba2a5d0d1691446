package com.solsaren.poweredby.ui.common.pager

import android.content.Context
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller

/**
 * Scroller set into a ViewPager so that its page changes run at a fixed, slower pace.
 */
class ViewPagerScroller(context: Context) : Scroller(context, DecelerateInterpolator()) {

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION)
    }

    companion object {
        private const val SCROLL_DURATION = 600
    }
}
