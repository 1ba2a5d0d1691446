/*
 * Sets and optionally animates a window's status bar color and icon contrast, and lets callers
 * restore either the state captured at construction or the state from the latest change.
 * SystemUiHelper chooses the color and whether icons should be dark, then passes both to
 * WindowHandler, which makes every write to the Window. SdkVersionChecker gates the behavior that
 * needs API 23. Below that level the light-status-bar flag is not used, so a light color that asks
 * for dark icons is swapped for a transformed color. By default that color is a scrim color
 * resource.
 */
package com.solsaren.poweredby.utils

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.view.Window
import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.solsaren.poweredby.R

@Suppress("DEPRECATION", "LocalVariableName")
class SystemUiHelper(
    private val window: Window,
    private val handler: WindowHandler = WindowHandler(window),
    private val sdkVersionChecker: SdkVersionChecker = SdkVersionChecker()
) {

    /**
     * The @param[color] will be applied to the status bar. If darkIcons is true and the SDK is lower than M,
     * the @param[color] will first be transformed by [transformColorIntForLightContent] and the result will be
     * applied on the status bar instead.
     *
     * [transformColorIntForLightContent] = { @ColorInt _colorInt => transformedColorInt }
     */
    fun setStatusBarColor(
        @ColorInt color: Int,
        darkIcons: Boolean = ColorUtils.calculateLuminance(color) > 0.5f,
        transformColorIntForLightContent: (Int) -> Int = blackScrim,
        animated: Boolean = false,
    ) {
        // Example: a color with luminance 0.8 sets darkIcons to true by default. On API 22 the
        // transformed color is shown. On API 23 and above the color itself is used and the icons
        // turn dark.
        val _colorInt: Int = when {
            darkIcons && sdkVersionChecker.isLowerThanVersionM() -> transformColorIntForLightContent(color)
            else -> color
        }

        // Recording this color as current is what lets restoreCurrentStatusBar return to it later.
        handler.updateStatusBarColor(color = _colorInt, updateCurrentStatusBarColor = true, animated = animated)

        // Below M no visibility flag changes, so only the color is updated.
        when {
            sdkVersionChecker.isAtLeastVersionM() -> {
                if (darkIcons) {
                    handler.updateStatusBarLight()
                } else {
                    handler.updateStatusBarDark()
                }
            }
        }
    }

    fun restoreOriginalStatusBar(animated: Boolean = false) {
        handler.restoreOriginalStatusBar(animated)
    }

    fun restoreCurrentStatusBar(animated: Boolean = false) {
        handler.restoreCurrentStatusBar(animated)
    }

    /**
     * Ignores its argument and returns the scrim color, resolved from the window's context on each
     * call.
     */
    private val blackScrim: (Int) -> Int = { ContextCompat.getColor(window.context, R.color.dosh_black_scrim) }

    /**
     * Keeps two snapshots: the original one, fixed at construction, and the current one, updated
     * by each set call.
     */
    class WindowHandler(
        private val window: Window
    ) {

        /**
         * Captured once when the handler is built, so later changes never alter what
         * restoreOriginalStatusBar returns to.
         */
        private val originalStatusBarColor = window.statusBarColor
        private val originalSystemUiVisibility = window.decorView.systemUiVisibility

        private var currentStatusBarColor = window.statusBarColor
        private var currentSystemUiVisibility = window.decorView.systemUiVisibility


        @SuppressLint("ObsoleteSdkInt")
        @RequiresApi(Build.VERSION_CODES.M)
        fun updateStatusBarLight() {
            // ORs in the light flag so other visibility flags are kept, and records the result as
            // the current visibility.
            window.decorView.systemUiVisibility =
                (window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                    .apply {
                        currentSystemUiVisibility = this
                    }
        }

        @SuppressLint("ObsoleteSdkInt")
        @RequiresApi(Build.VERSION_CODES.M)
        fun updateStatusBarDark() {
            // Clears only the light-status-bar bit and leaves every other flag as it was.
            window.decorView.systemUiVisibility =
                (window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
                    .apply {
                        currentSystemUiVisibility = this
                    }
        }

        fun restoreOriginalStatusBar(animated: Boolean) {
            // Passing false keeps the restore from overwriting the remembered current color.
            updateStatusBarColor(originalStatusBarColor, false, animated)
            // Visibility switches at once, even while the color is still fading.
            window.decorView.systemUiVisibility = originalSystemUiVisibility
        }

        fun restoreCurrentStatusBar(animated: Boolean) {
            updateStatusBarColor(currentStatusBarColor, false, animated)
            window.decorView.systemUiVisibility = currentSystemUiVisibility
        }

        private val argbEvaluator = ArgbEvaluator()
        private var valueAnimator: ValueAnimator? = null

        fun updateStatusBarColor(
            @ColorInt color: Int,
            updateCurrentStatusBarColor: Boolean,
            animated: Boolean
        ) {
            // Cancelling first stops an earlier animation from painting over the new color on its
            // later frames.
            valueAnimator?.cancel()

            // The fade starts from the last recorded current color, not from what the window is
            // showing now, for example after an original-color restore.
            val oldColorInt = currentStatusBarColor
            if (updateCurrentStatusBarColor)
                currentStatusBarColor = color

            if (animated) {
                // Over 200 ms the color is interpolated from old to new by the animation's
                // fraction, from 0 to 1.
                valueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                    addUpdateListener {
                        val newColorInt =
                            argbEvaluator.evaluate(it.animatedFraction, oldColorInt, color)
                        // evaluate returns Any, so the value is type-checked before it is applied.
                        if (newColorInt is Int) {
                            window.statusBarColor = newColorInt
                        }
                    }
                    duration = 200
                }
                valueAnimator?.start()
            } else {
                window.statusBarColor = color
            }
        }
    }

    /**
     * Keeps SDK_INT checks in a class that can be passed to the constructor in place of the
     * default.
     */
    class SdkVersionChecker {

        fun isAtLeastVersionM(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        }

        fun isLowerThanVersionM(): Boolean {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        }
    }
}
