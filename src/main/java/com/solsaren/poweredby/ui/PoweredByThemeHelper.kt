/*
 * Applies theme tweaks to a view. It shows and tints the toolbar separator when the separator
 * color differs from the primary default color. It then passes any logo and avatar shapes from the
 * UI options to the logo loader as container styles.
 */
package com.solsaren.poweredby.ui

import android.view.View
import com.solsaren.poweredby.R
import com.solsaren.poweredby.checklist.ThemeChecker
import com.solsaren.poweredby.ui.common.logo.LogoImageLoader

internal class PoweredByThemeHelper(
    private val uiOptions: PoweredByUiOptions? = null,
    private val loader: LogoImageLoader = LogoImageLoader
) {

    fun configure(
        view: View,
        colorResolver: ThemeChecker.ColorResolver = ThemeChecker.ColorResolver(view.context),
    ) {
        val separatorColor =
            colorResolver.findColorFor(R.color.dosh_core_navigation_bar_separator)
        val defaultSeparatorColor =
            colorResolver.findColorFor(R.color.dosh_core_primary_default)
        // If the two resolved colors are equal, the separator is left as laid out.
        val hasSeparatorColorBeenChanged = separatorColor != defaultSeparatorColor
        if (hasSeparatorColorBeenChanged) {
            // A view without this separator is skipped by the safe call.
            view.findViewById<View>(R.id.feedToolbarSeparator)?.let { separator ->
                separator.visibility = View.VISIBLE
                separator.setBackgroundColor(separatorColor)
            }
        }
        // With null options, neither loader setter runs, so the loader keeps its current styles.
        uiOptions?.logoStyle?.let { style ->
            loader.setLogoContainerStyle(style.toContainerStyle())
        }
        uiOptions?.avatarStyle?.let { style ->
            loader.setAvatarContainerStyle(style.toContainerStyle())
        }
    }

    private fun DoshLogoStyle.toContainerStyle(): LogoImageLoader.LogoContainerStyle {
        // This `when` is exhaustive, so a new style constant won't compile until it is mapped
        // here.
        return when (this) {
            DoshLogoStyle.CIRCLE -> LogoImageLoader.LogoContainerStyle.CIRCLE
            DoshLogoStyle.RECTANGLE -> LogoImageLoader.LogoContainerStyle.RECTANGLE
        }
    }
}
