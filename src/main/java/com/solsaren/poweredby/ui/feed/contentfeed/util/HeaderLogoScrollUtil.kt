/*
 * Turns an AppBarLayout's scroll offset into a collapsing-header effect. On each offset change it
 * measures the views again, shrinks the brand logo and slides the static header's navigation bar
 * down. getPercentage maps scroll distance to a fraction for both motions. When the bar crosses
 * the top system-window inset, the status bar is updated, the back button is animated and the
 * tooltip fades out. The lightNavBarSet flag is the only state kept between calls; it makes these
 * crossing effects run once per direction rather than on every offset.
 */
package com.solsaren.poweredby.ui.feed.contentfeed.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import androidx.core.view.WindowInsetsCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.utils.WindowInsetCache
import com.solsaren.poweredby.utils.SystemUiHelper
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.floor

/**
 * Works only once registered as an offset listener on an AppBarLayout; view must contain
 * offerDetailCutout and image, and staticHeader must contain navBarLayout, backButton and tooltip.
 */
@Suppress("DEPRECATION")
class HeaderLogoScrollUtil(
    private val view: View,
    private val staticHeader: View,
    private val systemUiHelper: SystemUiHelper?,
    private val defaultDarkIcons: Boolean,
) : AppBarLayout.OnOffsetChangedListener {

    /**
     * True after the bar has moved down to or past topInsets; it stops the status-bar call and the
     * animations from restarting on every scroll frame while the bar stays on one side.
     */
    private var lightNavBarSet = false
    private val navBarInterpolator = LinearOutSlowInInterpolator()
    private val argbEvaluator = ArgbEvaluator()

    override fun onOffsetChanged(
        appBarLayout: AppBarLayout,
        offset: Int
    ) {
        // Offsets are inversely related, so negating the offset keeps our math simple
        val scrollY = -offset
        // Falls back to 0 before any inset is cached, so the crossing threshold becomes the bar's
        // untranslated position.
        val topInsets = WindowInsetCache.lastWindowInset?.let {
            WindowInsetsCompat.toWindowInsetsCompat(it).systemWindowInsetTop
        } ?: 0
        val navBarLayout = staticHeader.findViewById<NavigationBarLayout>(R.id.navBarLayout)
        val params = navBarLayout.layoutParams as ConstraintLayout.LayoutParams
        // Both animations begin near this vertical position of the cutout within its parent.
        val topDistance =
            view.findViewById<ImageView>(R.id.offerDetailCutout).y.toInt() // Start position
        // The bar travels its own height plus its bottom margin, and stopDistanceLimorse caps that
        // travel at the app bar's height.
        val navBarHeight = staticHeader.findViewById<NavigationBarLayout>(R.id.navBarLayout).height + params.bottomMargin
        val stopDistanceLimorse = minOf(
            appBarLayout.height,
            navBarHeight
        )
        val logoHeight = view.findViewById<DoshLogoImageView>(R.id.image).height
        val logoStopPointsLimorse = minOf(
            appBarLayout.height,
            logoHeight
        )

        scaleBrandLogo(
            scrollY,
            topDistance,
            (logoStopPointsLimorse)
        )

        translateNavBar(
            scrollY,
            topDistance,
            (stopDistanceLimorse),
            navBarHeight,
            topInsets
        )
    }


    /**
     * Scales brand logo by scrollable value.
     */
    private fun scaleBrandLogo(scrollY: Int, topDistance: Int, viewHeight: Int) {
        // Distance on Y to start the scroll animation
        val start = topDistance * 0.75f
        // Distance on Y to stop the scroll animation
        val end = start + viewHeight
        // Example: topDistance 400 and logo height 200 give start 300 and end 500; scrollY 400
        // gives 0.5, so scale 0.5. Any scrollY below 300 gives a negative fraction, which makes
        // this value exceed 1, and the clamp then holds the scale at 1.
        val scrollPercentage = 1f - getPercentage(scrollY, start, end)
        val scale = MathUtils.clamp(scrollPercentage, 0f, 1f)

        view.findViewById<DoshLogoImageView>(R.id.image).scaleX = scale
        view.findViewById<DoshLogoImageView>(R.id.image).scaleY = scale
    }

    /**
     * Translate nav bar by scrollable value.
     */
    private fun translateNavBar(
        scrollY: Int,
        topDistance: Int,
        maxScrollAvailable: Int,
        viewHeight: Int,
        topInsets: Int
    ) {
        // Distance on Y to start the scroll animation
        val start = topDistance.toFloat()
        // Distance on Y to stop the scroll animation
        val end = start + maxScrollAvailable

        // The raw fraction is not bounded before easing; the clamp on the pixel offset below keeps
        // the bar between 0 and viewHeight.
        val percentage =
            navBarInterpolator.getInterpolation(getPercentage(scrollY, start, end))
        val offset = floor(percentage * viewHeight)
        val clampedOffset = MathUtils.clamp(offset, 0f, viewHeight.toFloat())
        // The bar sits 1dp above the computed offset, so at rest its translationY is -1dp.
        staticHeader.findViewById<NavigationBarLayout>(R.id.navBarLayout).translationY =
            clampedOffset - getDp(1)
        // Both branches include exactly topInsets, so the flag decides which one runs, and each
        // runs once until the bar crosses back.
        if (staticHeader.findViewById<NavigationBarLayout>(R.id.navBarLayout).translationY >= topInsets &&
            !lightNavBarSet
        ) {
            lightNavBarSet = true
            // The second argument is true here and defaultDarkIcons in the reverse branch.
            systemUiHelper?.setStatusBarColor(Color.TRANSPARENT, true)
            animateBackButton(true)
            // The tooltip fades only on the collapse path; nothing in this class brings it back.
            animateToolTipOut()
        } else if (staticHeader.findViewById<NavigationBarLayout>(R.id.navBarLayout).translationY <= topInsets &&
            lightNavBarSet
        ) {
            lightNavBarSet = false
            systemUiHelper?.setStatusBarColor(
                Color.TRANSPARENT,
                defaultDarkIcons
            ) // update based on icon colors
            animateBackButton(false)
        }
    }

    private fun getPercentage(input: Int, start: Float, end: Float): Float {
        // This is float division, so equal start and end give infinity or NaN rather than an
        // exception.
        return (input - start) / (end - start)
    }

    private fun animateBackButton(isNavBarCollapsed: Boolean) {
        val ctx = staticHeader.context ?: return
        val buttonBackgroundColor = ContextCompat.getColor(
            ctx, R.color.dosh_core_navigation_bar_back_button
        )
        val buttonIconColor = ContextCompat.getColor(
            ctx, R.color.dosh_core_primary
        )
        // Only animatedFraction is used. On collapse, the button background alpha falls from 255
        // to 0 while the icon tint moves from the background colour to the icon colour. On expand,
        // both run in reverse.
        val backIconFadeAnimator = ObjectAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                val alphaProgress = if (isNavBarCollapsed) {
                    1f - this.animatedFraction
                } else {
                    this.animatedFraction
                }
                staticHeader.findViewById<ImageView>(R.id.backButton)?.background?.alpha =
                    (alphaProgress * 255).toInt()
                val iconColorProgress = if (isNavBarCollapsed) {
                    this.animatedFraction
                } else {
                    1f - this.animatedFraction
                }
                val iconColor =
                    argbEvaluator.evaluate(
                        iconColorProgress,
                        buttonBackgroundColor,
                        buttonIconColor
                    ) as Int
                staticHeader.findViewById<ImageView>(R.id.backButton)?.setColorFilter(
                    iconColor,
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
        // Padding shrinks from 8dp to 6dp on collapse and grows back on expand.
        val startPadding = if (isNavBarCollapsed) getDp(8) else getDp(6)
        val endPadding = if (isNavBarCollapsed) getDp(6) else getDp(8)
        val backPaddingAnimator = ValueAnimator.ofInt(startPadding, endPadding).apply {
            addUpdateListener {
                val paddingAmount = it.animatedValue as Int
                staticHeader.findViewById<ImageView>(R.id.backButton)
                    ?.setPadding(paddingAmount, paddingAmount, paddingAmount, paddingAmount)
            }
        }
        AnimatorSet().apply {
            // The 300 ms duration set on the AnimatorSet drives both child animators together.
            duration = 300
            playTogether(
                backIconFadeAnimator,
                backPaddingAnimator
            )
            start()
        }
    }

    private fun animateToolTipOut() {
        val fadeOutAnimation = ObjectAnimator.ofFloat(
            staticHeader.findViewById<TextView>(R.id.tooltip), "alpha", 1f, 0f
        )
        // Returns early if the tooltip is already fully transparent, so a later collapse does not
        // replay the fade.
        if (staticHeader.findViewById<TextView>(R.id.tooltip).alpha == 0f) {
            return
        } else {
            fadeOutAnimation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator) {
                    // no-op
                }

                // Only the end callback acts; a cancelled fade leaves the tooltip at whatever
                // alpha it had reached.
                override fun onAnimationEnd(p0: Animator) {
                    staticHeader.findViewById<TextView>(R.id.tooltip)?.gone()
                }

                override fun onAnimationCancel(p0: Animator) {
                    // no-op
                }

                override fun onAnimationStart(p0: Animator) {
                    // no-op
                }
            })
            fadeOutAnimation.start()
        }
    }

}
