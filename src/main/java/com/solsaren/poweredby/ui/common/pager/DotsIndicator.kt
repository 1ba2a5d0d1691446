/*
 * Draws a row of dots for the pages of a LoopRecyclerViewPager and paints a highlighted pill over
 * them that stretches from the current dot toward the next one while paging. attach wraps the
 * pager's existing page listener, so selection and page-count changes rebuild the dots and place
 * the pill. It also installs a scroll callback that moves the pill with the swipe offset. Dots are
 * child views with rounded backgrounds, while the pill is only the rectangle in dotRectF, drawn
 * over them in dispatchDraw.
 */
package com.solsaren.poweredby.ui.common.pager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import kotlin.math.abs

class DotsIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Styled values are read once in init and sizes are in pixels. The defaults are 6dp dots, 6dp
     * gaps and a 3dp dot corner radius.
     */
    private var dotBgColor: Int = 0
    private var dotSelectedColor: Int = 0
    private var dotCornerRadius: Int = 0
    private var dotSize: Int = 0
    private var dotWidthFactor: Float = 0f
    private var dotSpacing: Int = 0

    private var dotPaint: Paint
    /**
     * Bounds of the pill, rewritten by updateDotWidth. The rectangle is empty until the first
     * update, so nothing is highlighted before then.
     */
    private val dotRectF = RectF()

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.DotsIndicator)
        array.run {
            dotBgColor = getColor(R.styleable.DotsIndicator_dosh_dotBgColor, ContextCompat.getColor(context, android.R.color.white))
            dotSelectedColor = getColor(R.styleable.DotsIndicator_dosh_dotSelectedColor, ContextCompat.getColor(context, R.color.dosh_purple))
            dotCornerRadius =
                getDimensionPixelSize(R.styleable.DotsIndicator_dosh_dotCornerRadius, 3.getDp())
            dotSize = getDimensionPixelSize(R.styleable.DotsIndicator_dosh_dotSize, 6.getDp())
            dotWidthFactor = getFloat(R.styleable.DotsIndicator_dosh_dotWidthFactor, 3.0f)
            dotSpacing = getDimensionPixelSize(R.styleable.DotsIndicator_dosh_dotSpacing, 6.getDp())
            recycle()
        }

        setWillNotDraw(false)

        dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = dotSelectedColor
        }
    }

    /**
     * Any listener already on the pager is still called, after the dots are updated. Attaching
     * twice nests a second wrapper around the first.
     */
    fun attach(loopRecyclerViewPager: LoopRecyclerViewPager) {
        val existingPageChangeListener = loopRecyclerViewPager.pageChangeListener
        loopRecyclerViewPager.pageChangeListener = object : LoopPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Rebuilds as many dots as exist now, then places the pill fully on the selected
                // dot.
                resetDots()
                updateDotWidth(position)
                existingPageChangeListener?.onPageSelected(position)
            }

            override fun onPageScrolled(pages: List<Float>) {
                existingPageChangeListener?.onPageScrolled(pages)
            }

            override fun onPagesReset(pagesCount: Int) {
                resetDots(pagesCount)
                existingPageChangeListener?.onPagesReset(pagesCount)
            }
        }

        loopRecyclerViewPager.dotsIndicatorOnScrolled = { currentPosition, nextPosition, offset ->
            updateDotWidth(currentPosition, nextPosition, offset)
        }
    }

    /**
     * Replaces all children with count square dots. Every dot except the last gets dotSpacing
     * after it, so the row is count * dotSize + (count - 1) * dotSpacing wide. A count of 0 leaves
     * the row empty.
     */
    private fun resetDots(count: Int = childCount) {
        removeAllViews()

        for (index in 0 until count) {
            val view = View(context)
            val lP = LayoutParams(dotSize, dotSize)

            if (index != count - 1) lP.marginEnd = dotSpacing
            view.background = GradientDrawable().apply {
                cornerRadius = dotCornerRadius.toFloat()
                setColor(dotBgColor)
            }

            addView(view, lP)
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)

        // Drawn after super so the pill lies over the dots; a radius of half the dot size rounds
        // its ends.
        canvas?.drawRoundRect(dotRectF, dotSize / 2f, dotSize / 2f, dotPaint)
    }

    private fun updateDotWidth(
        position: Int,
        nextPosition: Int = -1,
        offset: Float = 1f
    ) {
        // left is computed from size and spacing, but nextLeft comes from the laid-out child and
        // falls back to left when that child is missing.
        val left: Float =
            position * dotSize.toFloat() + position * dotSpacing.toFloat()
        val nextLeft: Float = getChildAt(if (nextPosition == -1) position else nextPosition)?.left?.toFloat() ?: left
        var from = 0f
        var to = 0f
        // Only neighbouring dots animate. With no next position, or a jump of more than one, the
        // pill covers just the current dot.
        if (nextPosition != -1 && abs(position - nextPosition) <= 1) {
            if (position < nextPosition) {
                val width = nextLeft - left
                // The first half of a forward swipe moves the right edge and the second half pulls
                // the left edge along. With dotSize 6, spacing 6, position 0 and next 1 (nextLeft
                // 12), offset 0.25 gives 0..12 and 0.75 gives 6..18. Offsets between 0.49 and 0.5,
                // or outside 0..1, use the full span.
                if (offset >= 0 && offset <= 0.49f) {
                    from = left
                    to = left + dotSize + (width * (offset * 2))
                } else if (offset >= 0.5f && offset <= 1) {
                    from = left + (width * ((offset - 0.5f) * 2))
                    to = nextLeft + dotSize
                } else {
                    from = left
                    to = left + width + dotSize
                }
            } else {
                // Backward moves use the same halves, measured from the lower dot at nextLeft.
                val width = left - nextLeft
                if (offset >= 0 && offset <= 0.49f) {
                    from = nextLeft
                    to = nextLeft + dotSize + (width * (offset * 2))
                } else if (offset >= 0.5f && offset <= 1) {
                    from = nextLeft + (width * ((offset - 0.5f) * 2))
                    to = left + dotSize
                } else {
                    from = nextLeft
                    to = left + dotSize
                }
            }
        } else {
            from = left
            to = from + dotSize
        }

        dotRectF.set(from, 0f, to, dotSize.toFloat())

        postInvalidate()
    }

}
