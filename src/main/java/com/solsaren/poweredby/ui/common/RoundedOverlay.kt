/*
 * Draws filled patches over the top-left and top-right corners of its bounds, so that content
 * behind it looks like it has rounded top corners. The fill color comes from a resource, and an
 * XML attribute can replace it. A boolean resource turns the drawing on or off, and onDraw
 * rebuilds one shared path from the current width.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R

class RoundedOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * This is the default fill color, and the init block may replace it from the
     * RoundedOverlay_dosh_backgroundOverlayColor attribute.
     */
    private var dosh_backgroundOverlayColor = ContextCompat.getColor(
        context, R.color.dosh_core_primary)

    private val cornerLengthDip: Float = 22f
    private val curveDip: Float = 15f

    private val cornerLengthInPx: Float
    private val curveInPx: Float

    private val useCorners by lazy {
        context.resources.getBoolean(R.bool.dosh_container_bg_top_rounded_corners)
    }

    /**
     * This is lazy so the color is read at first draw, after init has applied any override; an
     * eager initializer would run before init and keep the default.
     */
    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = dosh_backgroundOverlayColor
        }
    }
    private val path = Path()
    private val rectF = RectF()

    init {
        cornerLengthInPx =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerLengthDip, context.applicationContext.resources.displayMetrics)

        curveInPx =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, curveDip, context.applicationContext.resources.displayMetrics)

        if (attrs != null) {
            val styledAttrs =
                context.obtainStyledAttributes(attrs, R.styleable.RoundedOverlay)

            if (styledAttrs.hasValue(R.styleable.RoundedOverlay_dosh_backgroundOverlayColor)) {
                dosh_backgroundOverlayColor =
                    styledAttrs.getColor(R.styleable.RoundedOverlay_dosh_backgroundOverlayColor, dosh_backgroundOverlayColor)
            }

            styledAttrs.recycle()
        }
    }

    // Fills the top-left and top-right corners outside the rounded curve with the overlay color
    override fun onDraw(canvas: Canvas?) {
        if(useCorners) {
            path.reset()

            // The path starts at the origin. The arc's oval is 37dp square (22 + 15), so its left
            // point is at 18.5dp, and the joining line climbs back up to it.
            path.lineTo(0f, cornerLengthInPx)
            rectF.set(0f, 0f, cornerLengthInPx + curveInPx, cornerLengthInPx + curveInPx)
            path.arcTo(rectF, 180f, 90f)
            path.close()

            // This mirrors the left corner. Closing the first contour returns to the origin, so
            // the line to this arc's start runs along the top edge.
            rectF.set(width - cornerLengthInPx - curveInPx, 0f, width.toFloat(), cornerLengthInPx + curveInPx)
            path.arcTo(rectF, 270f, 90f)
            path.lineTo(width.toFloat(), 0f)
            path.close()
            canvas?.drawPath(path, paint)
        }
    }
}
