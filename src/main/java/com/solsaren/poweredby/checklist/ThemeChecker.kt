/*
 * Checks the app's theme resources and turns the outcome into one theme Check for the checklist.
 * runThemeCheck compares each themed color with its paired default color and tries to load each
 * themed font. It returns a warning when any font load throws, a warning when no color differs and
 * no font loaded, and success otherwise. Color and font lookups go through the open ColorResolver
 * and FontResolver classes, which the constructor accepts so other resolvers can be passed in.
 */
package com.solsaren.poweredby.checklist

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.Check
import com.solsaren.poweredby.ui.CheckStatus
import com.solsaren.poweredby.ui.CheckType
import dosh.core.log.DoshLogger

/**
 * Both resolvers default to instances built from the same context passed to this constructor.
 */
open class ThemeChecker(context: Context,
                   private val colorResolver: ColorResolver = ColorResolver(context),
                   private val fontResolver: FontResolver = FontResolver(context)) {
    open class ColorResolver(private val context: Context) {
        fun findColorFor(@ColorRes resId: Int): Int {
            return ContextCompat.getColor(context, resId)
        }
    }

    open class FontResolver(private val context: Context) {
        fun findFontFor(@FontRes resId: Int): Typeface? {
            return ResourcesCompat.getFont(context, resId)
        }

        fun findFontNameFor(resId: Int): String {
            return context.getString(resId)
        }
    }

    /**
     * In resIds, first is the themed color resource and second is its default counterpart to
     * compare against.
     */
    private data class ColorInfo(val name: String, val resIds: Pair<Int, Int>)

    /**
     * These counters are incremented inside runThemeCheck and read at its end to pick the result.
     */
    private var customColors = 0;
    private var customFonts = 0;

    private val themeColors = setOf(
        ColorInfo("Header color", R.color.dosh_core_header to R.color.dosh_core_header_default),
        ColorInfo("Primary color", R.color.dosh_core_primary to R.color.dosh_core_primary_default),
        ColorInfo("Interactive color", R.color.dosh_core_interactive to R.color.dosh_core_interactive_default),
        ColorInfo("Light gray color", R.color.dosh_core_light_gray to R.color.dosh_core_light_gray_default),
        ColorInfo("Medium gray color", R.color.dosh_core_medium_gray to R.color.dosh_core_medium_gray_default),
        ColorInfo("Dark gray color", R.color.dosh_core_dark_gray to R.color.dosh_core_dark_gray_default),
        ColorInfo("Black color", R.color.dosh_core_black to R.color.dosh_core_black_default)
    )
    private val themeFonts = setOf(
        "Bold font" to R.font.dosh_font_bold,
        "Light font" to R.font.dosh_font_light,
        "Medium font" to R.font.dosh_font_medium,
        "Regular font" to R.font.dosh_font_regular
    )

    fun runThemeCheck(): Check {
        themeColors.forEach { colorInfo ->
            val color = colorResolver.findColorFor(colorInfo.resIds.first)
            val defaultColor = colorResolver.findColorFor(colorInfo.resIds.second)
            // Colors are compared as resolved color ints, so a themed color that resolves to the
            // same value as its default does not count as customized.
            if (color != defaultColor) {
                customColors += 1
            }
        }
        var fontsDefined = true
        themeFonts.forEach {
            try {
                val fontId = it.second
                val font = fontResolver.findFontFor(fontId)
                // A font counts toward customFonts whenever the lookup returns non-null; a null
                // result is neither counted nor treated as missing.
                font?.let {
                    customFonts += 1
                }
            } catch (nfe: Resources.NotFoundException) {
                val fontName = fontResolver.findFontNameFor(it.second)
                DoshLogger.e("Font resource not found for: $fontName")
                fontsDefined = false
            }
        }
        // A font failure takes precedence over the counters. For example, with two colors changed
        // but one font throwing, the result is still the "Some fonts" warning.
        return if (!fontsDefined) {
            Check("Some fonts have not been overridden (Tap for details)", CheckStatus.Warning, CheckType.THEME)
        } else if (customColors == 0 && customFonts == 0) {
           Check("Using default theme (Tap for details)", CheckStatus.Warning, CheckType.THEME)
        } else {
            Check("Using custom theme (Tap for details)", CheckStatus.Success, CheckType.THEME)
        }
    }
}
