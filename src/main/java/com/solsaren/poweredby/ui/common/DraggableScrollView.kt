/*
 * A ScrollView that can be dragged off screen through its own content. Once the content sits at
 * its top scroll position, a vertical drag in the chosen direction moves the whole view through
 * translationY instead of scrolling it. onTouchEvent decides for each gesture whether to scroll or
 * drag, and hands the drag maths to a SlideDelegator picked by direction. On release the view
 * either animates out and ends gone, or animates back to rest at translationY 0; slideInAnimator
 * and slideOutAnimator build the same animations for callers. Every frame of a drag or animation
 * reports a progress fraction to movementListener.
 */
package com.solsaren.poweredby.ui.common

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ScrollView

import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.utils.AbstractAnimatorListener

open class DraggableScrollView : ScrollView {

    enum class Direction {
        UP, DOWN
    }

    interface MovementListener {
        fun onMoved(percentage: Float)
    }

    interface SlideListener {
        fun onSlideOutFinished()
        fun onSlideInFinished()
    }

    // Constructors
    constructor(context: Context?) : super(context) {
        // Each constructor applies the same setup: no scrollbar, no overscroll effect, and
        // children drawn into the padding area.
        isVerticalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        clipToPadding = false
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        isVerticalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        clipToPadding = false
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        isVerticalScrollBarEnabled = false
        overScrollMode = View.OVER_SCROLL_NEVER
        clipToPadding = false
    }

    var slideListener: SlideListener? = null
    var movementListener: MovementListener? = null

    /**
     * Switching direction swaps in a fresh delegator. The initial delegator is UpSliderDelegator,
     * to match the default UP.
     */
    var direction: Direction = Direction.UP
    set(value) {
        field = value
        movementDelegator = when(value) {
            Direction.UP -> UpSliderDelegator()
            Direction.DOWN -> DownSliderDelegator()
        }
    }

    var isDraggable: Boolean = true
    /**
     * True from the move that starts a drag until the gesture ends or is cancelled; while it is
     * set, moves translate the view rather than scroll it.
     */
    private var dragging = false

    /**
     * Raw screen Y of the last handled touch, so deltas do not shift as the view's own translation
     * changes.
     */
    private var lastY: Float = 0f

    private var movementDelegator: SlideDelegator = UpSliderDelegator()

    var scrollChangedCallback: (() -> Unit)? = null

    var topCornerClipRadius: Float? = null
    set(value) {
        field = value
        value?.let { radius ->
            clipToOutline = true
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    // The outline reaches radius pixels below the view, so only the top corners
                    // show as rounded. With height 400 and radius 16 the rect ends at 416, and its
                    // rounded bottom corners fall outside the drawn area.
                    outline?.setRoundRect(0, 0, width, (height + radius).toInt(), radius)
                }
            }
        } ?: run {
            clipToOutline = false
            outlineProvider = null
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollChangedCallback?.invoke()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {

        fun actionDown(): Boolean {
            // ScrollView still sees the down event, so it can scroll normally if no drag starts.
            super.onTouchEvent(ev)
            lastY = ev.rawY
            dragging = false
            return true
        }

        fun actionMove(): Boolean {
            if (!dragging && isDraggable && movementDelegator.shouldStartSliding(ev)) {
                dragging = true
            }

            return if (dragging) {
                movementDelegator.onMove(ev)
            } else {
                // Tracking lastY on ordinary scroll moves means the start test compares against
                // the previous event, not the down point.
                lastY = ev.rawY
                super.onTouchEvent(ev)
            }
        }

        fun actionUp(): Boolean {
            return if (dragging) {
                // Past half the height, the view leaves through slideOutAnimator(true), which
                // notifies slideListener; otherwise it returns to 0 without notifying. With
                // fromPosition true, either animation starts from the current translation and
                // skips the enable and visibility setup.
                val animator = if (movementDelegator.shouldDismiss()) {
                    slideOutAnimator(true)
                } else {
                    slideInAnimator(fromPosition = true, notifyListener = false)
                }

                animator.start()

                dragging = false
                true
            } else {
                dragging = false
                super.onTouchEvent(ev)
            }
        }

        // A cancelled drag animates back to rest without telling slideListener.
        fun actionCancel(): Boolean {
            if (!dragging) {
                return super.onTouchEvent(ev)
            }
            dragging = false
            slideInAnimator(fromPosition = true, notifyListener = false).start()
            return true
        }

        // Only DOWN, MOVE, UP and CANCEL are handled. Any other action is reported as not consumed.
        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> actionDown()
            MotionEvent.ACTION_MOVE -> actionMove()
            MotionEvent.ACTION_UP -> actionUp()
            MotionEvent.ACTION_CANCEL -> actionCancel()
            else -> false
        }
    }

    /**
     * Builds, but does not start, an animation from the current translationY to 0. Unless
     * fromPosition is set, the view is first disabled, made visible and placed at the delegator's
     * off-screen position. It is re-enabled when the animation ends, and slideListener hears
     * onSlideInFinished only if notifyListener is set.
     */
    fun slideInAnimator(fromPosition: Boolean = false, notifyListener: Boolean = true): Animator {
        if (!fromPosition) {
            initSlideIn()
        }

        val animator = movementDelegator.slideInAnimator()

        animator.addListener(object : AbstractAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (notifyListener) {
                    slideListener?.onSlideInFinished()
                }
                completeSlideIn()
            }
        })

        animator.addUpdateListener(movementUpdateListener)

        return animator
    }

    /**
     * Mirrors slideInAnimator toward outTranslationY. When it ends, the view is hidden with gone()
     * and re-enabled, even if fromPosition skipped the disabling.
     */
    fun slideOutAnimator(
        fromPosition: Boolean = false,
        notifyListener: Boolean = true): Animator {

        if (!fromPosition) {
            initSlideOut()
        }

        val animator = movementDelegator.slideOutAnimator()

        animator.addListener(object : AbstractAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (notifyListener) {
                    slideListener?.onSlideOutFinished()
                }
                completeSlideOut()
            }
        })

        animator.addUpdateListener(movementUpdateListener)

        return animator
    }

    private val movementUpdateListener = object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            updateMovement()
        }
    }

    private fun updateMovement() {
        // Fraction of the view still showing: 1 at rest, 0 fully out. Sliding up with height 400
        // and marginTop 100 gives outTranslationY -500, so translationY -250 reports 0.5.
        val movementPercentage = 1 - translationY / movementDelegator.outTranslationY()
        movementListener?.onMoved(movementPercentage)
    }

    private fun initSlideIn() {
        isEnabled = false
        visible()
        movementDelegator.beforeSlideIn()
    }

    private fun completeSlideIn() {
        isEnabled = true
    }

    private fun initSlideOut() {
        isEnabled = false
    }

    private fun completeSlideOut() {
        gone()
        isEnabled = true
    }

    // Slider movement delegators
    private abstract inner class SlideDelegator {

        abstract fun shouldStartSliding(ev: MotionEvent): Boolean
        abstract fun onMove(ev: MotionEvent): Boolean
        abstract fun shouldDismiss(): Boolean
        abstract fun outTranslationY(): Float
        abstract fun beforeSlideIn()

        fun slideInAnimator(): ObjectAnimator = animateTranslationY(0f)

        fun slideOutAnimator(): ObjectAnimator = animateTranslationY(outTranslationY())

        /**
         * Starts from the present translationY, so an animation after a partial drag continues
         * from wherever the finger left the view. It lasts ANIMATION_DURATION milliseconds.
         */
        protected fun animateTranslationY(endValue: Float): ObjectAnimator {
            val animator = ObjectAnimator.ofFloat(
                this@DraggableScrollView,
                View.TRANSLATION_Y,
                translationY,
                endValue
            )

            animator.interpolator = FastOutSlowInInterpolator()
            animator.duration = ANIMATION_DURATION

            return animator
        }
    }

    private inner class UpSliderDelegator : SlideDelegator() {

        override fun shouldStartSliding(ev: MotionEvent): Boolean {
            // Only an upward drag with the content at its top scroll position can begin moving the
            // view.
            val movingUp = ev.rawY < lastY
            return scrollY == 0 && movingUp
        }

        override fun onMove(ev: MotionEvent): Boolean {
            // The raw delta since lastY is added to the current offset. An offset above 0 would
            // push the view below its rest point, so that move is refused and neither translationY
            // nor lastY changes.
            val newTranslationY = translationY + ev.rawY - lastY

            if (newTranslationY > 0) {
                return false
            }
            translationY = newTranslationY
            lastY = ev.rawY

            updateMovement()
            return true
        }

        override fun shouldDismiss(): Boolean {
            // height / 2 is integer division, so at height 401 a drag past -200 dismisses.
            return -translationY > height / 2
        }

        override fun outTranslationY(): Float {
            // Moving by the height plus any FrameLayout top margin takes the view fully past the
            // top edge.
            return -(height + marginTop).toFloat()
        }

        override fun beforeSlideIn() {
            translationY = -(height + marginTop).toFloat()
        }
    }

    private inner class DownSliderDelegator : SlideDelegator() {
        override fun shouldStartSliding(ev: MotionEvent): Boolean {
            val movingDown = ev.rawY > lastY
            return scrollY == 0 && movingDown
        }

        override fun onMove(ev: MotionEvent): Boolean {
            val newTranslationY = translationY + ev.rawY - lastY

            // Negative offsets would lift the view above rest, so such moves are refused.
            if (newTranslationY < 0) {
                return false
            }
            translationY = newTranslationY
            lastY = ev.rawY
            updateMovement()

            return true
        }

        override fun shouldDismiss(): Boolean = translationY > height / 2

        override fun outTranslationY(): Float = (height + marginBottom).toFloat()

        override fun beforeSlideIn() { translationY = (height + marginBottom).toFloat() }
    }

    /**
     * Margins are read only from FrameLayout.LayoutParams; under any other layout params they
     * count as 0.
     */
    protected val marginTop: Int
        get() = if (layoutParams is FrameLayout.LayoutParams) {
        (layoutParams as FrameLayout.LayoutParams).topMargin
    } else {
        0
    }

    protected val marginBottom: Int
        get() = if (layoutParams is FrameLayout.LayoutParams) {
        (layoutParams as FrameLayout.LayoutParams).bottomMargin
    } else {
        0
    }

    companion object {
        private const val ANIMATION_DURATION = 300L
    }
}
