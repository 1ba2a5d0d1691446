/*
 * Draws three round dots in a row and bounces them up and down in a staggered, endless loop,
 * fading the row in as the loop starts. setup builds the dots and must run before start does
 * anything. The XML constructors reach setup through internalSetup with styled attributes, while
 * the Context-only constructor leaves the view uninitialized until a caller invokes setup. start
 * and stop share currentAnimator, which marks whether a loop is running. When animationAutomatic
 * is true, changes in aggregated visibility start and stop the loop.
 */
package com.solsaren.poweredby.ui.common

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R
import kotlin.math.roundToInt

class BouncingDotsView :
    LinearLayout {

    private var initialized: Boolean = false
    private var diameter: Int = 0
    private var animationAutomatic: Boolean = true

    private lateinit var leftDot: View
    private lateinit var centerDot: View
    private lateinit var rightDot: View

    private var currentAnimator: Animator? = null

    fun setup(
        diameter: Int,
        color: Int,
        animationAutomatic: Boolean
    ) {
        this.diameter = diameter
        this.animationAutomatic = animationAutomatic
        // Cancels any running loop before the old dots are removed, so no animator keeps driving
        // views that are no longer attached.
        stop()

        gravity = Gravity.BOTTOM

        removeAllViews()

        leftDot = View(context)
        addDotView(leftDot, color, false)
        centerDot = View(context)
        addDotView(centerDot, color, true)
        rightDot = View(context)
        addDotView(rightDot, color, true)

        // Keeps the row invisible until start fades it in.
        alpha = 0f

        requestLayout()
        initialized = true
    }

    fun start() {
        if (!initialized) return
        // A running loop is left as it is, so repeated start calls do not stack animator sets.
        if (currentAnimator != null) return

        resetDots()
        val animators = mutableListOf<Animator>()

        var startDelay = 0L
        // The right dot starts first, then the center dot after 200 ms and the left dot after 400
        // ms, so the bounce runs from right to left.
        animators += createDotBounceAnimator(rightDot, startDelay)

        startDelay += DOT_DELAY_INTERVAL
        animators += createDotBounceAnimator(centerDot, startDelay)

        startDelay += DOT_DELAY_INTERVAL
        animators += createDotBounceAnimator(leftDot, startDelay)

        // Fades the row from 0 to 1 over 300 ms in the same set as the bounces.
        ObjectAnimator.ofFloat(this, View.ALPHA, INITIAL_ALPHA, FINAL_ALPHA).apply {
            duration = ALPHA_DURATION
        }.run { animators += this }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animators)
        animatorSet.start()

        currentAnimator = animatorSet
    }

    fun stop() {
        alpha = 0f
        // The bounce animators repeat forever, so cancel is the only thing that ends them.
        currentAnimator?.cancel()
        currentAnimator = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (initialized) {
            // Three dots plus two gaps of one diameter give five diameters. With a 10 px diameter
            // the view is 50 px wide and 16 px tall, which leaves 6 px above the dots for the
            // bounce, since gravity keeps them at the bottom.
            val width = diameter * 5
            val height = (diameter * 1.6f).roundToInt()
            setMeasuredDimension(width, height)
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)

        if (animationAutomatic) {
            if (isVisible) {
                start()
            } else {
                stop()
            }
        }
    }

    private fun resetDots() {
        // Puts each dot back on the baseline, because a cancelled loop can leave a dot partway
        // through its bounce.
        alpha = 1f
        leftDot.translationY = 0f
        centerDot.translationY = 0f
        rightDot.translationY = 0f
    }

    private fun createDotBounceAnimator(
        dotView: View,
        startDelay: Long
    ): Animator {
        // Each dot rises by 0.6 of a diameter, for example 6 px for a 10 px dot, over 350 ms and
        // then falls back in reverse. The loop repeats without end.
        return ObjectAnimator.ofFloat(
            dotView,
            View.TRANSLATION_Y,
            0f,
            -diameter * BOUNCE_HEIGHT_FACTOR
        ).apply {
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            this.startDelay = startDelay
            duration = DOT_DURATION
        }
    }

    private fun addDotView(
        dotView: View,
        color: Int,
        includeLeftMargin: Boolean
    ) {
        ShapeDrawable().apply {
            shape = OvalShape()
            paint.color = color
            paint.isAntiAlias = true
        }.run { dotView.background = this }

        // Only the first dot has no left margin, so the gaps between dots are one diameter wide.
        val lP = LayoutParams(diameter, diameter).apply {
            if (includeLeftMargin) {
                leftMargin = diameter
            }
        }
        addView(dotView, lP)
    }

    private fun internalSetup(attrs: AttributeSet) {
        // Falls back to the medium dot diameter, the dosh_core_primary color and automatic
        // animation when attributes are missing. The typed array is recycled once setup has run.
        context.obtainStyledAttributes(attrs, R.styleable.BouncingDotsView).apply {
            val diameter = getDimensionPixelSize(
                R.styleable.BouncingDotsView_dosh_dotDiameter,
                this@BouncingDotsView.resources.getDimensionPixelSize(R.dimen.dosh_dot_animation_diameter_medium)
            )
            val color = getColor(
                R.styleable.BouncingDotsView_dosh_dotColor,
                ContextCompat.getColor(context, R.color.dosh_core_primary)
            )
            val animationAutomatic = getBoolean(
                R.styleable.BouncingDotsView_dosh_dotAnimationAutomatic,
                true
            )
            setup(diameter, color, animationAutomatic)
        }.recycle()
    }

    /**
     * Leaves the view uninitialized, so start returns early and onMeasure keeps the default size
     * until setup is called.
     */
    constructor(context: Context?) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        internalSetup(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        internalSetup(attrs)
    }

    companion object {
        private const val BOUNCE_HEIGHT_FACTOR = 0.6f
        private const val DOT_DELAY_INTERVAL = 200L
        private const val DOT_DURATION = 350L

        private const val ALPHA_DURATION = 300L
        private const val INITIAL_ALPHA = 0f
        private const val FINAL_ALPHA = 1f
    }
}
