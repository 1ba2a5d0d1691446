/*
 * The indicator registers itself as the pager's page-change listener, keeps the selected page in
 * currentPage and redraws on selection, while scroll events are only forwarded to the listener set
 * with setOnPageChangeListener. Its size and the number of dots come from the pager adapter's
 * count. Binding a new pager first unregisters from the previous one.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.dp

/**
 * A row of dots, one per page of the bound ViewPager, with the current page's dot filled. Page
 * events are passed on to the listener set with setOnPageChangeListener.
 */
class DoshCirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), DoshPageIndicator {

    private var viewPager: ViewPager? = null
    /**
     * Only receives forwarded events; it doesn't change what is drawn.
     */
    private var listener: ViewPager.OnPageChangeListener? = null
    private var currentPage = 0
    private val radius = 4.dp.toFloat()
    private val spacing = 8.dp.toFloat()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.dosh_core_primary)
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.dosh_core_light_gray)
    }

    /**
     * Zero when no pager or no adapter is bound, which makes the measured width padding only and
     * leaves the view blank.
     */
    private val pageCount: Int
        get() = viewPager?.adapter?.count ?: 0

    override fun setViewPager(view: ViewPager?) {
        // Unregisters from the old pager so its page events no longer move the filled dot.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = view
        view?.addOnPageChangeListener(this)
        // Starts from the pager's current page, or page 0 when the pager is null.
        currentPage = view?.currentItem ?: 0
        requestLayout()
        invalidate()
    }

    override fun setViewPager(view: ViewPager?, initialPosition: Int) {
        setViewPager(view)
        // Applied after binding so it overrides the page read from the pager.
        setCurrentItem(initialPosition)
    }

    override fun setCurrentItem(item: Int) {
        viewPager?.currentItem = item
        // Set directly as well, so the filled dot is right even with no pager bound.
        currentPage = item
        invalidate()
    }

    override fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        this.listener = listener
    }

    override fun notifyDataSetChanged() {
        requestLayout()
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
        listener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        listener?.onPageScrollStateChanged(state)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Dots are 2 × radius wide with spacing only between them; for 3 pages at a density of 2
        // (radius 8 px, spacing 16 px) that is 3 × 16 + 2 × 16 = 80 px plus padding. With 0 pages
        // the gap count is held at 0 instead of -1.
        val width = paddingLeft + paddingRight + (pageCount * 2 * radius + (pageCount - 1).coerceAtLeast(0) * spacing).toInt()
        val height = paddingTop + paddingBottom + (2 * radius).toInt()
        // resolveSize lets the parent's measure spec shrink or override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount
        // Without pages there is nothing to draw.
        if (count == 0) return
        val total = count * 2 * radius + (count - 1) * spacing
        // Centers the row inside the padding: starts at the left padding plus half the spare
        // width, then moves one radius in to reach the first dot's center.
        var cx = paddingLeft + (width - paddingLeft - paddingRight - total) / 2 + radius
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (page in 0 until count) {
            canvas.drawCircle(cx, cy, radius, if (page == currentPage) fillPaint else strokePaint)
            // Steps one dot width plus one gap to the next center.
            cx += 2 * radius + spacing
        }
    }
}
