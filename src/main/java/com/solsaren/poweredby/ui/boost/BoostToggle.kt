/*
 * A ConstraintLayout that offers a cash back "boost": a two-tab segmented switch shows a lower
 * value and a higher value, and a tab change plays a ripple followed by a reveal that swaps the
 * switch for the final cash back value, its label and an optional expiration. bindAsBoostable puts
 * the view into the switch state, and bindAsCashBack jumps straight to the final state. Both
 * cancel any running animation first. While an animation runs, the animating flag and activationId
 * decide whether a new bind is queued in nextBoostableState and replayed when the animation ends,
 * or is ignored. Assigning displayMode reapplies visibility, alignment constraints and theme
 * colors.
 */
package com.solsaren.poweredby.ui.boost

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.setEvenScale
import com.solsaren.poweredby.ui.utils.CancellableAnimatorListener

import dosh.core.SectionContentItem.ContentFeedItemActivation
import dosh.core.model.feed.ContentFeedItemFeaturedDetails.CashBack
import dosh.core.model.offers.OfferRepresentable

import org.joda.time.DateTime
import com.solsaren.poweredby.ui.common.DoshSegmentedController
import com.solsaren.poweredby.ui.boost.BoostExpiration

/**
 * Each extension property calls findViewById on every access, so nothing is cached and each use
 * does a fresh lookup of the child view.
 */
private val View.segmentedController: DoshSegmentedController get() = findViewById<DoshSegmentedController>(R.id.segmentedController)
private val View.leftTab: TextView get() = findViewById<TextView>(R.id.leftTab)
private val View.rightTab: TextView get() = findViewById<TextView>(R.id.rightTab)
private val View.rippleBackground: View get() = findViewById<View>(R.id.rippleBackground)
private val View.switchContainer: View get() = findViewById<View>(R.id.switchContainer)
private val View.cashbackValue: TextView get() = findViewById<TextView>(R.id.cashbackValue)
private val View.finalCashbackLabel: TextView get() = findViewById<TextView>(R.id.finalCashbackLabel)
private val View.tapToBoostLabel: TextView get() = findViewById<TextView>(R.id.tapToBoostLabel)
private val View.boostExpiration: BoostExpiration get() = findViewById<BoostExpiration>(R.id.boostExpiration)

/**
 * Children come from R.layout.dosh_boost_toggle, which each constructor inflates into this layout.
 */
class BoostToggle : ConstraintLayout {

    /**
     * activationId holds the activation id. It is passed back as newActivationId when the deferred
     * state is applied.
     */
    data class BoostableState(
        val low: String?,
        val top: String?,
        val expiration: DateTime?,
        val activationId: String,
        val label: String?
    )

    // The default values only describe the layout once displayMode is assigned. showExpiration is
    // also read by both bind methods and by displayCashBackAnimator.
    data class DisplayMode(
        val theme: Theme = Theme.DARK,
        val showExpiration: Boolean = true,
        val cashBackAlignment: CashBackAlignment = CashBackAlignment.CENTER,
        val showTapToBoostLabel: Boolean = true,
        val showCashBackLabel: Boolean = true,
        val boostExpirationMode: BoostExpirationMode = BoostExpirationMode()
    )

    // The setter runs updateDisplayMode on every assignment. The initial default value is stored
    // directly and never runs the setter, so the inflated layout's own colors and visibilities
    // stay in effect until the first assignment.
    var displayMode: DisplayMode = DisplayMode()
        set(value) {
            field = value
            updateDisplayMode()
        }

    // Set true in the animator's start callback and false on cancel or end. The bind methods read
    // it to decide whether a bind for the same activation is deferred or dropped.
    var animating = false

    // All three constructors run the same setup. Clipping is turned off on this view so the
    // ripple, which scales far beyond its own size, can draw past the view's bounds.
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.dosh_boost_toggle, this)
        clipChildren = false
        clipToPadding = false

        segmentedController.apply {
            cornerRadius = this.context.resources.getDimension(R.dimen.dosh_boost_toggle_radius)
            setUnselectedColor(R.color.dosh_core_primary)
            selectChildIndexOnClick = 1
            tabChangeDuration = 300
        }
        // The ripple starts collapsed and opaque, which are the start values
        // rippleBackgroundAnimator expects.
        resetRippleCircle()
        // Runs after the property initializer has stored 0f, so the setter applies a 26 size to
        // cashbackValue.
        updateFinalCashBackLabelTextSize = 26f
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(getContext(), R.layout.dosh_boost_toggle, this)
        clipChildren = false
        clipToPadding = false

        segmentedController.apply {
            cornerRadius = this.context.resources.getDimension(R.dimen.dosh_boost_toggle_radius)
            setUnselectedColor(R.color.dosh_core_primary)
            selectChildIndexOnClick = 1
            tabChangeDuration = 300
        }
        resetRippleCircle()
        updateFinalCashBackLabelTextSize = 26f
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.dosh_boost_toggle, this)
        clipChildren = false
        clipToPadding = false

        segmentedController.apply {
            cornerRadius = this.context.resources.getDimension(R.dimen.dosh_boost_toggle_radius)
            setUnselectedColor(R.color.dosh_core_primary)
            selectChildIndexOnClick = 1
            tabChangeDuration = 300
        }
        resetRippleCircle()
        updateFinalCashBackLabelTextSize = 26f
    }

    // The setter writes cashbackValue's textSize, which TextView interprets in scaled pixels. The
    // property initializer stores 0f without running the setter.
    var updateFinalCashBackLabelTextSize: Float = 0f
        set(value) {
            field = value
            findViewById<TextView>(R.id.cashbackValue).textSize = field
        }

    // onBoostStarted fires when the boost animation starts. onBoostAnimationFinished fires only on
    // a normal end, not on cancel, and does nothing by default.
    interface BoostListener {
        fun onBoostStarted()
        fun onBoostAnimationFinished() {}
    }

    enum class Theme {
        LIGHT,
        DARK
    }

    enum class CashBackAlignment {
        CENTER,
        RIGHT
    }

    // Holds the most recently started boost animation so that a later bind can cancel it. It is
    // not cleared when the animation ends.
    private var boostAnimator: Animator? = null
    private var boostListener: BoostListener? = null
    // State received while the boost animation was running; applied once it ends
    private var nextBoostableState: BoostableState? = null
    // Identifies the offer currently bound. While an animation runs, incoming ids are compared
    // against it.
    private var activationId: String? = null

    // Nothing is bound when activationDetails is null, so the view keeps its previous state.
    fun bindAsBoostable(details: CashBack, listener: BoostListener?) {
        details.activationDetails?.let {
            bindAsBoostable(
                it.before?.display,
                details.cashBack.display,
                details.expiration,
                it.activationId,
                listener,
                details.cashBack.label
            )
        }
    }

    // Throws if activationDetails is null. No expiration is passed for offers.
    fun bindAsBoostable(offer: OfferRepresentable, listener: BoostListener?) {
        bindAsBoostable(
            offer.activationDetails!!.before?.display,
            offer.cashBack.display,
            null,
            offer.activationDetails!!.activationId,
            listener,
            offer.cashBack.label
        )
    }

    fun bindAsBoostable(details: ContentFeedItemActivation, listener: BoostListener?) {
        bindAsBoostable(details.offerItemActivationDetails.before?.display,
            details.cashBack.display,
            details.expiration,
            details.offerItemActivationDetails.activationId,
            listener,
            details.cashBack.label
        )
    }

    // If the animation is running for this same activation, the state and listener are only
    // stored, and onAnimatorEnd replays them once the reveal finishes. A different id, or no
    // running animation, resets the view immediately.
    fun bindAsBoostable(
        low: String?,
        top: String?,
        expiration: DateTime? = null,
        newActivationId: String,
        listener: BoostListener?,
        label: String? = null
    ) {
        if (animating) {
            if (this.activationId == newActivationId) {
                this.nextBoostableState = BoostableState(low, top, expiration, newActivationId, label)
                this.boostListener  = listener
                return
            }
        }
        activationId = newActivationId
        nextBoostableState = null

        // cancelCurrentAnimation clears boostListener, so the new listener must be assigned after
        // this call or it would be lost.
        cancelCurrentAnimation()
        boostListener = listener

        // A null low value falls back to BEFORE_VALUE_FALLBACK for the left tab and switches the
        // prompt below to the "activate" wording.
        leftTab.text = low ?: BEFORE_VALUE_FALLBACK
        rightTab.text = top
        // The final value mirrors the right tab but stays transparent until
        // displayCashBackAnimator fades it in.
        cashbackValue.text = rightTab.text
        segmentedController.invalidate()
        // Restores the switch to full size and opacity, because bindAsCashBack and a finished
        // animation leave it at scale 0 and alpha 0.
        switchContainer
            .apply {
                scaleX = SCALE_NORMAL
                scaleY = SCALE_NORMAL
                alpha = ALPHA_OPAQUE
            }

        cashbackValue.alpha = ALPHA_INVISIBLE

        tapToBoostLabel.apply {
            setText(if (low == null) R.string.dosh_tap_to_activate else R.string.dosh_tap_to_boost)
            alpha = ALPHA_OPAQUE
        }

        // Hidden only when the label is shown, so the reveal can fade it in. Otherwise the label
        // is GONE through updateDisplayMode.
        if (displayMode.showCashBackLabel)
            finalCashbackLabel.alpha = ALPHA_INVISIBLE

        // A null label keeps whatever text the label already had.
        if (label != null) {
            finalCashbackLabel.text = label
        }

        // The listener is removed before resetting to tab 0, so no boost animation listener is
        // present during the reset. It is then reinstalled so a later tab change starts the boost.
        segmentedController.apply {
            beforeTabChangedListener = null
            resetSelectedChild(index = 0, animate = false)
            // Storing the started animator lets cancelCurrentAnimation stop it on the next bind.
            beforeTabChangedListener = { boostAnimator = startBoostAnimator() }
        }

        boostExpiration.apply{
            updateExpiration(expiration, displayMode.boostExpirationMode)
            // Hidden only when expiration is shown, matching displayCashBackAnimator, which adds
            // the expiration fade-in under the same condition.
            if(displayMode.showExpiration){
                alpha = ALPHA_INVISIBLE
            }
        }
    }

    fun bindAsCashBack(offer: OfferRepresentable) {
        bindAsCashBack(offer.cashBack.display, null, offer.activationDetails!!.activationId, offer.cashBack.label)
    }

    fun bindAsCashBack(details: CashBack) {
        bindAsCashBack(details.cashBack.display, details.expiration, details.activationDetails!!.activationId, details.cashBack.label)
    }

    fun bindAsCashBack(details: ContentFeedItemActivation) {
        bindAsCashBack(details.cashBack.display, null, details.offerItemActivationDetails.activationId, details.cashBack.label)
    }

    // While animating with the same id, the whole call is dropped, including value and label, and
    // nothing is queued. Otherwise any pending boostable state is discarded so it cannot replay
    // over the cash back state.
    fun bindAsCashBack(value: String?, expiration: DateTime? = null, newActivationId: String, label: String? = null) {
        if (animating) {
            if (activationId == newActivationId) {
                return
            }
        }
        activationId = newActivationId
        nextBoostableState = null
        cancelCurrentAnimation()
        cashbackValue.text = value
        if (label != null) {
            finalCashbackLabel.text = label
        }
        // Sets the same end values the reveal animation would reach, without animating.
        switchContainer.apply {
            scaleX = SCALE_SMALL
            scaleY = SCALE_SMALL
            alpha = ALPHA_INVISIBLE
        }

        cashbackValue.alpha = ALPHA_OPAQUE

        if (displayMode.showCashBackLabel)
            finalCashbackLabel.alpha = ALPHA_OPAQUE

        tapToBoostLabel.alpha = ALPHA_INVISIBLE

        // With the listener removed, a tab change on the hidden controller no longer starts the
        // boost animation.
        segmentedController.beforeTabChangedListener = null

        boostExpiration.apply {
            updateExpiration(expiration, displayMode.boostExpirationMode)
            if(displayMode.showExpiration){
                alpha = ALPHA_OPAQUE
            }
        }
    }

    // Cancelling runs the listener's cancel callback, which clears animating. The ripple is then
    // collapsed again, and the listener is dropped, so callers must set their listener afterwards.
    private fun cancelCurrentAnimation() {
        boostAnimator?.cancel()
        resetRippleCircle()
        boostListener = null
    }

    // The ripple plays first and the reveal follows. start() is called inside apply, so the
    // returned animator is already running when it is stored.
    private fun startBoostAnimator() : Animator {
        return AnimatorSet().apply {
            playSequentially(rippleBackgroundAnimator(), revealAnimator())
            addListener(object : CancellableAnimatorListener() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    animating = true
                    boostListener?.onBoostStarted()
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    animating = false
                }

                // animating must be false before the queued state is replayed. Otherwise
                // bindAsBoostable would see the same id while animating, queue the state again and
                // return without applying it. The listener is passed in before bindAsBoostable
                // clears it, and bindAsBoostable then reassigns it. With nothing queued, the
                // listener is released.
                override fun onAnimatorEnd(animator: Animator) {
                    super.onAnimatorEnd(animator)
                    boostListener?.onBoostAnimationFinished()
                    animating = false
                    nextBoostableState?.let {
                        nextBoostableState = null
                        bindAsBoostable(it.low, it.top, it.expiration, it.activationId,  boostListener, it.label)
                    } ?: run {
                        boostListener = null
                    }
                }
            })
            start()
        }
    }

    // The scale is chosen so the ripple's radius exceeds the distance from its center to the
    // switch's right edge. For example, left 100 and width 40 give a center of 120; a right edge
    // of 320 gives deltaX 200; the scale is 200 × 2.3 / 40 = 11.5, a radius of 230, which is past
    // 200. A zero distance or width is replaced by 1 to avoid a zero scale and division by zero.
    private fun rippleBackgroundAnimator(): Animator {
        // Scale the ripple so it reaches past the switch's right edge; guard against zero sizes
        val centerOfRipple = rippleBackground.left + rippleBackground.width / 2
        var deltaX = switchContainer.right - centerOfRipple
        if (deltaX == 0) {
            deltaX = 1
        }
        val rippleBackgroundWidth = if (rippleBackground.width == 0) 1 else rippleBackground.width
        val scaleFactor = deltaX * 2.3f / rippleBackgroundWidth

        // The ripple grows from 0 to the computed scale while fading out over the same 700 ms, so
        // the whole ripple phase lasts 700 ms.
        val rippleUp = ValueAnimator.ofFloat(SCALE_SMALL, scaleFactor).apply {
            addUpdateListener { rippleBackground.setEvenScale(it.animatedValue as Float) }
            interpolator = AccelerateDecelerateInterpolator()
            duration = 700
        }

        val fadeOut = ObjectAnimator.ofFloat(rippleBackground, View.ALPHA, ALPHA_OPAQUE, ALPHA_INVISIBLE).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 700
        }

        return AnimatorSet().apply { playTogether(rippleUp, fadeOut) }
    }

    // The switch fading away and the cash back appearing run at the same time, after the ripple.
    private fun revealAnimator(): Animator {
        return AnimatorSet().apply { playTogether(switchAnimator(), displayCashBackAnimator()) }
    }

    // Value, label and expiration each fade from 0 to 1 and scale from 0 to 1. The set's 300 ms
    // duration overrides the default duration of every child.
    private fun displayCashBackAnimator(): Animator {
        val animatorList = ArrayList<Animator>()

        val cashBackFadeIn = ObjectAnimator.ofFloat(cashbackValue, View.ALPHA, ALPHA_INVISIBLE, ALPHA_OPAQUE)
        animatorList.add(cashBackFadeIn)

        val cashBackSizeIn = ValueAnimator.ofFloat(SCALE_SMALL, SCALE_NORMAL).apply {
            addUpdateListener {
                cashbackValue.setEvenScale(it.animatedValue as Float)
            }
        }
        animatorList.add(cashBackSizeIn)

        val finalCashbackLabelFadeIn =
            ObjectAnimator.ofFloat(finalCashbackLabel, View.ALPHA, ALPHA_INVISIBLE, ALPHA_OPAQUE)
        animatorList.add(finalCashbackLabelFadeIn)

        val finalCashbackLabelSizeIn = ValueAnimator.ofFloat(SCALE_SMALL, SCALE_NORMAL).apply {
            addUpdateListener {
                finalCashbackLabel.setEvenScale(it.animatedValue as Float)
            }
        }
        animatorList.add(finalCashbackLabelSizeIn)

        // The expiration is animated only when shown, because only then did the bind methods set
        // its alpha to 0.
        if(displayMode.showExpiration) {
            val expirationFadeIn =
                ObjectAnimator.ofFloat(boostExpiration, View.ALPHA, ALPHA_INVISIBLE, ALPHA_OPAQUE)
            animatorList.add(expirationFadeIn)

            val expirationSizeIn = ValueAnimator.ofFloat(SCALE_SMALL, SCALE_NORMAL).apply {
                addUpdateListener {
                    boostExpiration.setEvenScale(it.animatedValue as Float)
                }
            }
            animatorList.add(expirationSizeIn)
        }

        return AnimatorSet().apply {
            playTogether(animatorList)
            duration = 300
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    // The switch shrinks to 0 and fades out together over 300 ms, so it ends matching the state
    // bindAsCashBack sets directly.
    private fun switchAnimator(): Animator {
        val animatorList = ArrayList<Animator>()

        val shrinkBoostToggle = ValueAnimator.ofFloat(SCALE_NORMAL, SCALE_SMALL).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                switchContainer.scaleX = value
                switchContainer.scaleY = value
            }
            duration = 300
        }
        animatorList.add(shrinkBoostToggle)

        val boostToggleFadeOut =
            ObjectAnimator.ofFloat(switchContainer, View.ALPHA, ALPHA_OPAQUE, ALPHA_INVISIBLE)
                .apply {
                    duration = 300
                }

        animatorList.add(boostToggleFadeOut)

        // The tap prompt fades out only when it is shown. Its own fade has no duration set, so it
        // uses the animator default.
        if(displayMode.showTapToBoostLabel) {
            val tapToBoostLabelFadeOut =
                ObjectAnimator.ofFloat(tapToBoostLabel, View.ALPHA, ALPHA_OPAQUE, ALPHA_INVISIBLE)
            boostToggleFadeOut.duration = 100

            animatorList.add(tapToBoostLabelFadeOut)
        }

        return AnimatorSet().apply {
            playTogether(animatorList)
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    // Called from the constructors and after a cancel, so the next ripple starts collapsed and
    // opaque, not from where an interrupted run stopped.
    private fun resetRippleCircle() {
        rippleBackground.setEvenScale(SCALE_SMALL)
        rippleBackground.alpha = ALPHA_OPAQUE
    }

    // Clones the current constraints of the children, edits visibility and horizontal anchors, and
    // applies them back. Gravity is set on the label view directly, since a ConstraintSet does not
    // carry it.
    private fun updateDisplayMode(){
        val constraints = ConstraintSet()
        constraints.clone(this)

        updateTheme(displayMode.theme)

        if(displayMode.showTapToBoostLabel){
            constraints.setVisibility(R.id.tapToBoostLabel, View.VISIBLE)
        }else{
            constraints.setVisibility(R.id.tapToBoostLabel, View.GONE)
        }

        if(displayMode.showCashBackLabel){
            constraints.setVisibility(R.id.finalCashbackLabel, View.VISIBLE)
        }else{
            constraints.setVisibility(R.id.finalCashbackLabel, View.GONE)
        }

        if(displayMode.showExpiration){
            constraints.setVisibility(R.id.boostExpiration, View.VISIBLE)
        }else{
            constraints.setVisibility(R.id.boostExpiration, View.GONE)
        }

        // CENTER anchors both sides to the parent. RIGHT only clears the start anchor, leaving the
        // existing end constraint to pull the views right. After a CENTER pass, that end
        // constraint is the parent's end.
        when(displayMode.cashBackAlignment){
            CashBackAlignment.CENTER -> {
                constraints.connect(R.id.cashbackValue, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraints.connect(R.id.cashbackValue, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

                constraints.connect(R.id.finalCashbackLabel, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraints.connect(R.id.finalCashbackLabel, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                finalCashbackLabel.gravity = Gravity.CENTER_HORIZONTAL

                constraints.connect(R.id.boostExpiration, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                constraints.connect(R.id.boostExpiration, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

            }
            CashBackAlignment.RIGHT -> {
                constraints.clear(R.id.cashbackValue, ConstraintSet.START)

                constraints.clear(R.id.finalCashbackLabel, ConstraintSet.START)
                finalCashbackLabel.gravity = Gravity.RIGHT

                constraints.clear(R.id.boostExpiration, ConstraintSet.START)
            }
        }

        constraints.applyTo(this)
    }

    // Colors are resolved from resources on every call. Only updateDisplayMode calls this, so the
    // theme changes only when displayMode is assigned.
    private fun updateTheme(theme: Theme) {
        val white = ContextCompat.getColor(context, R.color.dosh_core_white)
        val white80 = ContextCompat.getColor(context, R.color.dosh_core_white_alpha_80)
        val gray = ContextCompat.getColor(context, R.color.dosh_emperor)
        val lightGray = ContextCompat.getColor(context, R.color.dosh_manatee)
        val primary = ContextCompat.getColor(context, R.color.dosh_core_primary)

        when (theme) {
            Theme.DARK -> {
                switchContainer.setBackgroundResource(R.drawable.dosh_boost_toogle_bg_dark)
                cashbackValue.setTextColor(primary)
                finalCashbackLabel.setTextColor(gray)
                tapToBoostLabel.setTextColor(gray)
                boostExpiration.apply {
                    setTextColor(lightGray)
                    calendarResId = R.drawable.dosh_boost_calendar
                }
            }
            Theme.LIGHT -> {
                switchContainer.setBackgroundResource(R.drawable.dosh_boost_toogle_bg_light)
                cashbackValue.setTextColor(white)
                finalCashbackLabel.setTextColor(white80)
                tapToBoostLabel.setTextColor(white)
                boostExpiration.apply {
                    setTextColor(white)
                    calendarResId = R.drawable.dosh_boost_calendar_filled
                }
            }
        }
    }

    companion object {
        /**
         * Used as the left tab text when no lower value exists, so the tab still has non-empty
         * text.
         */
        private val BEFORE_VALUE_FALLBACK = "     "
        private const val SCALE_NORMAL = 1f
        /**
         * A scale of 0 fully collapses a view. Animations grow from it or shrink to it.
         */
        private const val SCALE_SMALL = 0f
        private const val ALPHA_OPAQUE = 1f
        private const val ALPHA_INVISIBLE = 0f
    }

}
