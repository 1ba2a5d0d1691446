/*
 * A slide-to-confirm control: the user drags an indicator across a padded background, the label
 * fades as it goes, and a release close to the far end fires a completion callback. Touch events
 * pass through buttonTouchListener to onMoveAction and onReleaseAction, which place the indicator
 * using geometry helpers built on the background's width and padding. The shared fields initialX
 * and active hold the drag origin and whether input is still accepted. After completion, reset
 * must be called before the slider responds again. With reversed true, the indicator starts at the
 * end edge and slides toward the start.
 */
package com.solsaren.poweredby.ui.common.sliders

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp

class SliderView : FrameLayout {

    companion object {
        private val INDICATOR_SIZE = getDp(40)
        /**
         * A release counts when offset plus indicator radius passes 98% of the slidable width,
         * e.g. width 468 and radius 20 need an offset above about 438.6.
         */
        private const val THRESHOLD_FACTOR_TO_REVEAL = 0.98F
        private const val ALPHA_PROPERTY_NAME = "alpha"
        private const val ANIMATION_TIME = 200L

    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.dosh_slider_view, this)
        initialX = null

        val params = FrameLayout.LayoutParams(
            INDICATOR_SIZE,
            INDICATOR_SIZE
        )

        // Places the indicator at the edge the slide begins from.
        params.gravity = when (reversed) {
            true -> Gravity.END
            false -> Gravity.START
        }

        findViewById<ImageView>(R.id.sliderIndicator).layoutParams = params
        setOnTouchListener(buttonTouchListener)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init(context)
    }

    var onSlideCompletedListener: (() -> Unit)? = null
    /**
     * Leading edge of the indicator in the slide direction, captured on the first ACTION_DOWN;
     * null until then.
     */
    internal var initialX: Float? = null

    private var reversed: Boolean = true
    /**
     * False once completion has fired, which makes moves, releases and cancels do nothing to the
     * indicator.
     */
    private var active: Boolean = true

    /**
     * Background width minus both paddings, e.g. 500 wide with 16 padding per side gives 468.
     */
    private fun getWidthToSlide() : Int {
        return findViewById<FrameLayout>(R.id.sliderBackground).width - findViewById<FrameLayout>(R.id.sliderBackground).paddingEnd - findViewById<FrameLayout>(
            R.id.sliderBackground).paddingStart
    }

    /**
     * Reversed means the target is the background's inner start edge; otherwise it is the
     * rightmost x at which the indicator still fits inside the padding.
     */
    private fun getEndPositionX(): Float {
        return when (reversed) {
            true -> {
                findViewById<FrameLayout>(R.id.sliderBackground).x + findViewById<FrameLayout>(R.id.sliderBackground).paddingStart
            }
            false -> {
                getWidthToSlide().toFloat() - findViewById<ImageView>(R.id.sliderIndicator).width + findViewById<FrameLayout>(R.id.sliderBackground).paddingStart
            }
        }
    }

    /**
     * When reversed, initialX is the indicator's right edge, so its width is subtracted to get the
     * x to place it at; before any touch this falls back to 0.
     */
    private fun getInitialPositionX(): Float {
        return initialX?.let {
            when (reversed) {
                true -> {
                    it - findViewById<ImageView>(R.id.sliderIndicator).width
                }
                false -> {
                    it
                }
            }
        } ?: 0F
    }

    private fun getSliderRadius() = findViewById<ImageView>(R.id.sliderIndicator).width / 2

    private fun isThresholdReached(motionEvent: MotionEvent) =
        getOffset(motionEvent) + getSliderRadius() > getWidthToSlide() * THRESHOLD_FACTOR_TO_REVEAL

    // Distance slid from the start position in the slide direction, never negative
    private fun getOffset(motionEvent: MotionEvent) = initialX?.let {
        // Example, reversed with initialX 480: a touch at 300 gives 180, a touch at 500 gives -20,
        // which is clamped to 0.
        val offset = when (reversed) {
            true -> it - motionEvent.x
            false -> motionEvent.x - it
        }
        when {
            offset < 0 -> 0F
            else -> offset
        }
    } ?: 0F

    private fun getInitialX() = when (reversed) {
        true -> {
            findViewById<View>(R.id.sliderIndicator).x + findViewById<ImageView>(R.id.sliderIndicator).width
        }
        else -> {
            findViewById<View>(R.id.sliderIndicator).x
        }
    }

    private val buttonTouchListener: (view: View, motionEvent: MotionEvent) -> Boolean =
        { _: View, motionEvent: MotionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Keeps the first recorded origin, so later drags are measured from the
                    // resting spot even while the indicator sits elsewhere.
                    initialX = initialX ?: getInitialX()
                    // Stops an enclosing container from taking over horizontal moves during the
                    // drag.
                    parent.requestDisallowInterceptTouchEvent(true)
                    performClick()
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    onMoveAction(motionEvent)
                    true
                }
                MotionEvent.ACTION_UP -> {
                    parent.requestDisallowInterceptTouchEvent(false)
                    onReleaseAction(motionEvent)
                    true
                }
                MotionEvent.ACTION_CANCEL -> {
                    parent.requestDisallowInterceptTouchEvent(false)
                    // A completed slider is left where it is instead of being animated back.
                    if (active) moveIndicatorBack()
                    true
                }
                else -> {
                    false
                }
            }
        }

    internal fun onMoveAction(motionEvent: MotionEvent) {
        if (!active) {
            return
        }
        val offset = getOffset(motionEvent)
        // In the middle band the indicator is centred on the finger and the label fades; e.g.
        // offset 100, width 40 and slidable 468 give alpha 1 - 140/468, about 0.70.
        if (offset > getSliderRadius() && offset + getSliderRadius() < getWidthToSlide()) {
            findViewById<ImageView>(R.id.sliderIndicator).x = motionEvent.x - getSliderRadius().toFloat()
            val alphaDelta =
                1 - (offset + findViewById<ImageView>(R.id.sliderIndicator).width.toFloat()) / getWidthToSlide().toFloat()
            findViewById<TextView>(R.id.txtText).alpha = alphaDelta
        }
        // Past the far end the indicator snaps to the end position.
        if (offset + getSliderRadius() > getWidthToSlide()) {
            findViewById<ImageView>(R.id.sliderIndicator).x = getEndPositionX()
        }
        // Within one radius of the start it snaps back to the resting position.
        if (offset < getSliderRadius()) {
            findViewById<ImageView>(R.id.sliderIndicator).x = getInitialPositionX()
        }
    }

    internal fun onReleaseAction(motionEvent: MotionEvent) {
        if (!active) {
            return
        }
        if (isThresholdReached(motionEvent)) {
            emitCompleted()
        } else {
            moveIndicatorBack()
        }
    }

    private fun moveIndicatorBack() {
        // Also re-enables input, so an aborted slide can be tried again.
        active = true

        val positionAnimator = ValueAnimator.ofFloat(
            findViewById<ImageView>(R.id.sliderIndicator).x,
            getInitialPositionX()
        ).apply {
            interpolator = AccelerateDecelerateInterpolator()
        }

        positionAnimator.addUpdateListener {
            val value = it.animatedValue as Float
            findViewById<ImageView>(R.id.sliderIndicator).x = value
        }

        val textAlphaAnimator =
            ValueAnimator.ofFloat(findViewById<TextView>(R.id.txtText).alpha, 1F).apply {
                addUpdateListener { findViewById<TextView>(R.id.txtText).alpha = it.animatedValue as Float }
            }

        AnimatorSet().apply {
            // Only the position animator gets ANIMATION_TIME; the alpha animator keeps
            // ValueAnimator's default duration.
            positionAnimator.duration = ANIMATION_TIME
            playTogether(textAlphaAnimator, positionAnimator)
        }.start()

    }

    private fun emitCompleted() {
        // The active guard fires the listener at most once until reset is called.
        if (active) {
            onSlideCompletedListener?.invoke()
            active = false
        }
    }

    fun reset() {
        // Does nothing while still active; otherwise it restores the position and label opacity at
        // once, without animation.
        if (!active) {
            active = true
            findViewById<ImageView>(R.id.sliderIndicator).x = getInitialPositionX()
            findViewById<TextView>(R.id.txtText).alpha = 1F
        }
    }

}
