/*
 * Pushes a top view below the status bar and lifts a content view above the bottom system inset by
 * adding inset sizes to their margins. handleInsets first sets the top margin from a status bar
 * height looked up once and cached, then applies any insets already held in WindowInsetCache, then
 * installs a one-shot listener and requests a fresh inset pass. Each inset it receives is stored
 * both here and in the shared cache, so later screens can lay out before their own dispatch
 * arrives.
 */
package com.solsaren.poweredby.ui.utils

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat

@Suppress("deprecation")
class WindowInsetsHelper {

    /**
     * The JVM name keeps this property setter from clashing with the explicit setTopViewForInsets
     * function, which has the same signature.
     */
    @set:JvmName("updateTopViewForInsets")
    var topViewForInsets: View? = null
    fun setTopViewForInsets(view: View?) { topViewForInsets = view }

    var lastInsets: WindowInsets? = null

    var listener: InsetsSetListener? = null

    fun handleInsets(view: View, includeBottomInsets: Boolean = true){
        val topView = topViewForInsets?.also {
            updateTopMarginSync(it)
        }
        topView?.let {
            // previously set margin from XML layout
            var fragmentTopMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            var fragmentBottomMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0

            // Sets both margins from the given insets.
            fun applyMargins(insets: WindowInsets) {
                val lP = topView.layoutParams
                if (lP is ViewGroup.MarginLayoutParams) {
                    val compat = WindowInsetsCompat.toWindowInsetsCompat(insets)
                    lP.topMargin = fragmentTopMargin + compat.systemWindowInsetTop
                }
                topView.layoutParams = lP

                if (includeBottomInsets) {
                    val fragmentViewLp = view.layoutParams
                    if (fragmentViewLp is ViewGroup.MarginLayoutParams) {
                        val compat = WindowInsetsCompat.toWindowInsetsCompat(insets)
                        fragmentViewLp.bottomMargin = fragmentBottomMargin + compat.systemWindowInsetBottom
                        view.layoutParams = fragmentViewLp
                    }
                }
            }
            view.setOnApplyWindowInsetsListener { _: View?, insets: WindowInsets ->
                view.setOnApplyWindowInsetsListener(null)
                lastInsets = insets
                WindowInsetCache.lastWindowInset = insets
                listener?.onInsetsSet(view)
                applyMargins(insets)
                insets
            }
            WindowInsetCache.lastWindowInset?.let {
                applyMargins(it)
            }
            view.requestApplyInsets()
        }
    }

    /**
     * Zero means not yet looked up, -1 means the lookup failed and is not retried, and any
     * positive value is the cached height in pixels.
     */
    var statusBarHeight = 0

    private fun updateTopMarginSync(topView: View) {
        if (statusBarHeight == -1) return

        val lP = topView.layoutParams
        if (lP is ViewGroup.MarginLayoutParams) {
            if (statusBarHeight > 0) {
                lP.topMargin = statusBarHeight
            } else {
                try {
                    val resources = topView.resources
                    val statusBarHeightIdentifier: Int = resources.getIdentifier("status_bar_height", "dimen", "android")

                    if (statusBarHeightIdentifier != 0) {
                        this.statusBarHeight = resources.getDimensionPixelSize(statusBarHeightIdentifier)
                        lP.topMargin = this.statusBarHeight
                    } else {
                        statusBarHeight = -1
                    }
                } catch (e: Resources.NotFoundException) {
                    statusBarHeight = -1
                }
            }
        }
    }

    interface InsetsSetListener {
        fun onInsetsSet(view: View)
    }
}
