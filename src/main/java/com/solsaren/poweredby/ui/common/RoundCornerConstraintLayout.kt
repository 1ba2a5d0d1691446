package com.solsaren.poweredby.ui.common

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.constraintlayout.widget.ConstraintLayout
import com.solsaren.poweredby.ui.common.extensions.dp

/**
 * ConstraintLayout whose top corners can be rounded (its content is clipped to them).
 */
class RoundCornerConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val cornerRadius = 16.dp.toFloat()

    fun setShowRoundCorners(show: Boolean) {
        clipToOutline = show
        outlineProvider = if (show) TopCornersOutline() else ViewOutlineProvider.BACKGROUND
        invalidateOutline()
    }

    private inner class TopCornersOutline : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // The rectangle runs one radius below the bottom, so only the top corners are round.
            outline.setRoundRect(0, 0, view.width, (view.height + cornerRadius).toInt(), cornerRadius)
        }
    }
}
