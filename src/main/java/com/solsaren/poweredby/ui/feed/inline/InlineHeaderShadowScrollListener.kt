/*
 * Fades a header shadow in when the list scrolls away from the top and fades it out when the list
 * is back at the top. Turning hasScrollEffect on or off adds or removes this object as the
 * RecyclerView's scroll listener. shadowShowing makes sure each fade only runs on a real change of
 * state. onViewDestroyed drops both view references.
 */
package com.solsaren.poweredby.ui.feed.inline

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.ui.common.extensions.fadeIn
import com.solsaren.poweredby.ui.common.extensions.fadeOut

class InlineHeaderShadowScrollListener(
    private var inlineHeaderShadow: View?,
    private var recyclerView: RecyclerView?
) : RecyclerView.OnScrollListener() {

    var hasScrollEffect: Boolean = false
        set(value) {
            field = value
            if (field) {
                recyclerView?.addOnScrollListener(this)
            } else {
                recyclerView?.removeOnScrollListener(this)
            }
        }

    private var shadowShowing: Boolean = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Scroll events are ignored once the effect is off.
        if (!hasScrollEffect) return
        // Only an offset of exactly 0 counts as the top; a one-pixel scroll already shows the
        // shadow.
        val scrollY = recyclerView.computeVerticalScrollOffset()
        if (isOnTop(scrollY)) {
            fadeOut()
        } else {
            fadeIn()
        }
    }

    private fun isOnTop(scrollY: Int) = scrollY == 0

    /**
     * Also callable from outside to hide the shadow; it ends INVISIBLE, so the shadow keeps its
     * layout space.
     */
    fun fadeOut() {
        if (shadowShowing) {
            shadowShowing = false
            inlineHeaderShadow?.fadeOut(endVisibility = View.INVISIBLE)
        }
    }

    private fun fadeIn() {
        if (!shadowShowing) {
            shadowShowing = true
            inlineHeaderShadow?.fadeIn()
        }
    }

    /**
     * After this runs, setting hasScrollEffect no longer registers anything, because recyclerView
     * is null.
     */
    fun onViewDestroyed() {
        inlineHeaderShadow = null
        recyclerView?.removeOnScrollListener(this)
        recyclerView = null
    }
}
