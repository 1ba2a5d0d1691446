/*
 * Gives a filter check box or radio button a shared look: 16sp text, the medium font, a fixed text
 * color, a two-state button tint and equal padding.
 */
package com.solsaren.poweredby.ui.feed.filter.view

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Typeface
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.dp

fun CompoundButton.styleButtonForFeedFilter() {
    textSize = 16f
    setTypeface(
        try {
            ResourcesCompat.getFont(context, R.font.dosh_font_medium)
        } catch (exception: Resources.NotFoundException) {
            Typeface.DEFAULT
        }
    )
    setTextColor(ContextCompat.getColor(context, R.color.dosh_mine_shaft))
    // State sets are tried in order: an unchecked button matches the first and gets the gray
    // color, a checked one the second and gets the primary color.
    buttonTintList = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        ),
        intArrayOf(
            ContextCompat.getColor(context, R.color.dosh_medium_gray_2),
            ContextCompat.getColor(context, R.color.dosh_core_primary)
        )
    )
    val defaultButtonPadding = 10.dp
    setPadding(defaultButtonPadding, defaultButtonPadding, defaultButtonPadding, defaultButtonPadding)
}
