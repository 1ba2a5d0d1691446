/*
 * Draws a rounded highlight behind the selected child of a LinearLayout and animates it between
 * children. The selected index and selectedRect are the shared state. A click on any added child
 * goes through setSelectedChild, which moves the isSelected flags, fires beforeTabChangedListener,
 * then animates selectedRect from its current bounds to the new child's bounds.
 * selectedTabChangedListener fires when that animation ends. onDraw paints the highlight under the
 * children, and dispatchDraw then tints the strips left and right of it with unselectedPaint.
 * onLayout recomputes the rect only while no animation runs.
 */
package com.solsaren.poweredby.ui.common

import android.animation.Animator
import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.utils.AbstractAnimatorListener

class DoshSegmentedController @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) :
    LinearLayout(context, attributeSet, defStyleAttr, defStyleRes) {

    companion object {
        const val NOT_SET = -1
        private const val DEFAULT_DURATION = 250L
        private val TAG = DoshSegmentedController::class.qualifiedName
    }

    private val selectedPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.dosh_core_primary)
    }

    private val unselectedPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.dosh_segmented_controller_tab_inactive)
        // SRC_IN replaces the color of pixels already drawn in the strips while keeping their
        // alpha, so only non-transparent content gets tinted.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    var selectedItem: Int = NOT_SET
    var selectedTabChangedListener: ((selectedTab: Int) -> Unit)? = null
    var beforeTabChangedListener: ((selectedTab: Int) -> Unit)? = null

    /**
     * The duration of the animation when changing tabs in milliseconds
     */
    var tabChangeDuration = DEFAULT_DURATION

    /**
     * Set in pixels. The radius for the selected tab rounded corners.
     * Set to 0 for no radius.
     */
    var cornerRadius: Float = context.applicationContext.resources.getDimension(R.dimen.dosh_segmented_controller_rounded_corners)
        set(value) {
            field = value
            invalidate()
        }

    var selectChildIndexOnClick: Int? = null

    private var selectedRect = Rect()

    /**
     * Used to prevent onLayout from calculating the Selector view's rect
     */
    private var animation: ValueAnimator? = null

    /**
     * Stores that passed in click listener
     */
    private var clickListener: OnClickListener? = null

    init {
        // A ViewGroup skips onDraw unless this is cleared. The software layer gives the xfermode
        // an offscreen buffer of this view's own pixels to blend into.
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Reset which child is selected
     *
     * @param index index of the view to set for the child
     * @param animate - Set to false to reset the child without animating
     */
    fun resetSelectedChild(index: Int, animate: Boolean = true) {
        if (index >= 0 && index < childCount) {
            val child = getChildAt(index)
            if (animate) {
                setSelectedChild(child)
            } else {
                // This path jumps the highlight straight to the child and never calls either tab
                // listener.
                findChildAndSetSelected(child)
                selectedRect = getNewSegmentRect(child)
                invalidate()
            }
        }
    }

    /**
     * Set the initial selected child. If setSelectedChild is called
     * before this method, the last view set will be the first selected.
     * @param view
     */
    fun setFirstSelectedChild(@NonNull view: View) {
        findChildAndSetSelected(view)
    }

    /**
     * Set which child is selected
     * @param view
     */
    fun setSelectedChild(@NonNull view: View) {
        findChildAndSetSelected(view)
        beforeTabChangedListener?.invoke(selectedItem)
        // cancel() invokes onAnimationEnd, so listeners are removed first; otherwise
        // selectedTabChangedListener would fire early for the interrupted animation.
        animation?.removeAllListeners()
        animation?.cancel()
        val lastRect = Rect(selectedRect)
        val newRect = getNewSegmentRect(view)
        animateLastRectToNewRect(lastRect, newRect)
    }

    /**
     * The color of the unselected segments
     * @param color
     */
    fun setUnselectedColor(@ColorRes color: Int) {
        unselectedPaint.color = ContextCompat.getColor(context, color)
        invalidate()
    }

    public override fun onViewAdded(child: View) {
        if (selectedItem == NOT_SET) { // Use first child as the initial selected view by default
            findChildAndSetSelected(child)
        }
        child.setOnClickListener {
            // When selectChildIndexOnClick is set, every click selects that fixed index instead of
            // the tapped child. For example, with 1, tapping child 0 or 2 still highlights child
            // 1.
            val childAt = selectChildIndexOnClick?.let { getChildAt(it) } ?: it
            clickListener?.onClick(childAt)
            setSelectedChild(childAt)
        }
    }

    private fun findChildAndSetSelected(child: View) {
        val indexOfChild = indexOfChild(child)
        if (indexOfChild != -1) {
            // Clears the flag on the previous child before the new index replaces it.
            if (selectedItem != NOT_SET) getChildAt(selectedItem)?.isSelected = false
            selectedItem = indexOfChild(child)
            child.isSelected = true
        } else {
            Log.e(TAG, "Couldn't find $child view in the ViewGroup. Please check that the view has been added!")
        }
    }

    private fun animateLastRectToNewRect(lastRect: Rect, newRect: Rect) {
        ValueAnimator.ofObject(RectEvaluator(), lastRect, newRect).let {
            it.duration = tabChangeDuration
            it.addUpdateListener { value ->
                selectedRect = value.animatedValue as Rect
                invalidate()
            }
            it.addListener(object: AbstractAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    selectedTabChangedListener?.invoke(selectedItem)
                }
            })
            it.start()
            animation = it
        }
    }

    private fun getNewSegmentRect(view: View): Rect {
        // getDrawingRect overwrites all four fields, so the copy only provides the instance. For
        // an unscrolled child laid out at left 200 with width 150, the result spans 200 to 350 in
        // this layout's coordinates.
        return Rect(selectedRect).apply {
            view.getDrawingRect(this)
            offsetDescendantRectToMyCoords(view, this)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // While an animation runs it owns selectedRect, and overwriting the rect here would make
        // the highlight jump.
        if (selectedItem != NOT_SET && !(animation?.isRunning == true)) {
            val child = getChildAt(selectedItem)
            selectedRect = getNewSegmentRect(child)
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        // These draws run after the children, so they tint child content everywhere except between
        // selectedRect.left and selectedRect.right.
        canvas?.drawRect(Rect(0, 0, selectedRect.left, height), unselectedPaint)
        canvas?.drawRect(Rect(selectedRect.right, 0, width, height), unselectedPaint)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val rect = RectF(selectedRect)
        canvas?.drawRoundRect(rect, cornerRadius, cornerRadius, selectedPaint)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // The listener is stored rather than passed to super, so the container itself stays
        // unclickable. It receives each child click, or the fixed child when
        // selectChildIndexOnClick is set.
        clickListener = l
    }
}
