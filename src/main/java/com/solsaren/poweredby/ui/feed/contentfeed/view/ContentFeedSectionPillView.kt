/*
 * Shows a small rounded text label for content feed sections. Every constructor applies the same
 * styling: padding, a GradientDrawable background with rounded corners, a medium font and a fixed
 * text size. bind then shows or hides the label depending on whether a pill is given, and applies
 * that pill's text and colors.
 */
package com.solsaren.poweredby.ui.feed.contentfeed.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import dosh.core.model.feed.ContentFeedSectionPill

class ContentFeedSectionPillView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        setPadding(6.getDp(), 2.getDp(), 6.getDp(), 2.getDp())
        background = GradientDrawable().apply { cornerRadius = CORNER_RADIUS }
        // If the font resource cannot be found, the default typeface is used, so construction does
        // not fail.
        typeface = try {
            ResourcesCompat.getFont(context, R.font.dosh_font_medium)
        } catch (e: Resources.NotFoundException) {
            Typeface.DEFAULT
        }
        // The float setter reads 10 as scaled pixels.
        textSize = TEXT_SIZE
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setPadding(6.getDp(), 2.getDp(), 6.getDp(), 2.getDp())
        background = GradientDrawable().apply { cornerRadius = CORNER_RADIUS }
        typeface = try {
            ResourcesCompat.getFont(context, R.font.dosh_font_medium)
        } catch (e: Resources.NotFoundException) {
            Typeface.DEFAULT
        }
        textSize = TEXT_SIZE
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setPadding(6.getDp(), 2.getDp(), 6.getDp(), 2.getDp())
        background = GradientDrawable().apply { cornerRadius = CORNER_RADIUS }
        typeface = try {
            ResourcesCompat.getFont(context, R.font.dosh_font_medium)
        } catch (e: Resources.NotFoundException) {
            Typeface.DEFAULT
        }
        textSize = TEXT_SIZE
    }

    /**
     * A null pill hides the view. Otherwise the view is made visible before its text and colors
     * are set, so a hidden pill that is bound again reappears.
     */
    fun bind(pill: ContentFeedSectionPill?) {
        pill?.let {
            visible()
            text = it.text
            updateStyle(pill)
        } ?: gone()
    }

    /**
     * Only the colors the pill provides are applied. A missing color keeps whatever was set last,
     * including a color left over from an earlier bind.
     */
    private fun updateStyle(pill: ContentFeedSectionPill) {
        pill.textColor?.also {
            setTextColor(it.color(context))
        }
        // The color goes onto the background drawable created in the constructors. If the
        // background has since been replaced with another drawable type, the color is skipped.
        pill.backgroundColor?.also {
            (background as? GradientDrawable)?.setColor(it.color(context))
        }
    }

    companion object {
        /**
         * Computed once, when the companion object is initialized, and shared by every instance.
         */
        private val CORNER_RADIUS = 5.getDp().toFloat()
        private const val TEXT_SIZE = 10f
    }
}
