/*
 * A base fragment that hosts a subclass's content inside a shared modal shell: a blurred
 * background, a nav bar, an optional top layout, an optional floating layout and a
 * DraggableScrollView that slides up and can be dragged down to dismiss. onCreateView inflates the
 * shell, onViewCreated inflates the subclass layouts into its containers and wires the listeners,
 * and a subclass then calls onContentSetupFinished to measure the sliding layout, optionally cap
 * its height and start the open animation. dismiss() forwards to the activity's back press, and
 * onBackPressed() reports whether a back press is consumed. On removal, the return transition
 * fades and slides the shell out.
 */
package com.solsaren.poweredby.ui.common.modals

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.Lifecycle
import androidx.transition.TransitionValues
import androidx.transition.Visibility

import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.RequiresAddTransaction
import com.solsaren.poweredby.ui.common.DraggableScrollView
import com.solsaren.poweredby.ui.common.ModalConstraintLayout
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.utils.FragmentKeyboardHelper
import com.solsaren.poweredby.ui.utils.PendingTaskManager
import com.solsaren.poweredby.ui.utils.WindowInsetsHelper

import dosh.core.utils.noOp

import kotlin.math.min

abstract class ModalFragment :
    Fragment(),
    RequiresAddTransaction,
    DraggableScrollView.SlideListener,
    DraggableScrollView.MovementListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here so that when the fragment leaves, the shell views inside modalConstraintLayout
        // animate out through ModalReturnTransition.
        returnTransition = ModalReturnTransition()
    }

    companion object {
        /**
         * A single duration of 300 ms shared by the slide-in, the floating layout fade and the
         * return transition.
         */
        private const val ANIMATION_DURATION = 300L
        /**
         * The -1 sentinels are compared by hasTopLayout and hasFloatingLayout to decide whether
         * the optional containers get inflated.
         */
        private const val NO_TOP_LAYOUT = -1
        private const val NO_FLOATING_LAYOUT = -1
    }

    /**
     * Created in onViewCreated, so keyboardVisible reports false until the view exists.
     */
    private var fragmentKeyboardHelper: FragmentKeyboardHelper? = null
    protected val insetsHelper: WindowInsetsHelper by lazy { WindowInsetsHelper() }
    /**
     * When true, onContentSetupFinished caps the sliding layout's height to the space left under
     * the top area.
     */
    protected open var constrainedHeight = false
    val keyboardVisible get() = fragmentKeyboardHelper?.isKeyboardVisible ?: false

    /**
     * Only onBackPressed reads this; when it is false, every back press is reported as consumed.
     */
    protected var shouldPopWhenDismissed = true

    /**
     * Allows the user to dismiss the Fragment by:
     *  - touching the background blur
     *  - releasing the scrollable content & having it drop
     *  - press the back button while the Activity is in focus
     */
    var dismissable = true
        set(value) {
            // The setter touches views only once the view exists and otherwise just stores the
            // value. Enabling shows the arrow only if draggable is also set. Disabling clears the
            // blur click and turns dragging off, whatever draggable holds.
            field = value
            if (field) {
                if (draggable) view?.findViewById<ImageView>(R.id.dragArrowIndicator)?.visible()
                view?.findViewById<View>(R.id.blurView)
                    ?.setOnClickListener { dismiss() }
                view?.findViewById<DraggableScrollView>(R.id.slidableLayout)?.isDraggable =
                    draggable
            } else {
                view?.findViewById<ImageView>(R.id.dragArrowIndicator)?.gone()
                view?.findViewById<View>(R.id.blurView)?.setOnClickListener(null)
                view?.findViewById<DraggableScrollView>(R.id.slidableLayout)?.isDraggable = false
            }
        }

    /**
     * Reused by updateMaxHeightConstraints, which clones the live layout into it before every
     * change, so no stale constraints carry over.
     */
    protected open val constraintSet = ConstraintSet()

    /**
     * Allows the user to dismiss the fragment by dragging the ScrollView down
     */
    var draggable = true
        set(value) {
            // Dragging is only enabled while dismissable is also true. Turning draggable off
            // leaves the blur click listener untouched.
            field = value
            if (field) {
                if (dismissable) {
                    view?.findViewById<ImageView>(R.id.dragArrowIndicator)?.visible()
                    view?.findViewById<DraggableScrollView>(R.id.slidableLayout)?.isDraggable = true
                }
            } else {
                view?.findViewById<ImageView>(R.id.dragArrowIndicator)?.gone()
                view?.findViewById<DraggableScrollView>(R.id.slidableLayout)?.isDraggable = false
            }
        }

    /**
     * Both flags are lazy and computed once, so getTopLayout() and floatingLayout must return a
     * fixed value for the life of the fragment.
     */
    private val hasTopLayout: Boolean by lazy { getTopLayout() != NO_TOP_LAYOUT }
    private val hasFloatingLayout: Boolean by lazy { floatingLayout != NO_FLOATING_LAYOUT }
    /**
     * Kept for openContentModal, which fades it in.
     */
    private var floatingLayoutView: View? = null

    /**
     * Receives the pre-draw listener and the open animator registered in onContentSetupFinished
     * and openContentModal.
     */
    protected val pendingTaskManager: PendingTaskManager by lazy { PendingTaskManager() }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with attachToRoot false, because the fragment manager attaches the
        // returned view. This method is final, so subclasses supply their content through
        // getContentLayout instead.
        val view = inflater.inflate(R.layout.dosh_modal, container, false)
        view.findViewById<DraggableScrollView>(R.id.slidableLayout)
            .topCornerClipRadius = view.context.resources.getDimension(R.dimen.dosh_main_box_container_radius)
        return view
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keyboard changes are forwarded to the overridable onKeyboardVisibilityChanged.
        fragmentKeyboardHelper = FragmentKeyboardHelper(this) { visible, keyboardHeight ->
            onKeyboardVisibilityChanged(visible, keyboardHeight)
        }

        // Add layout for content to the modal container
        View.inflate(
            requireContext(),
            getContentLayout(),
            requireView().findViewById<LinearLayout>(R.id.modalContainer)
        )

        if (hasTopLayout) {
            View.inflate(
                requireContext(),
                getTopLayout(),
                requireView().findViewById<FrameLayout>(R.id.topContainer)
            )
        }

        if (hasFloatingLayout) {
            // When View.inflate is given a root, it returns that root, so floatingLayoutView holds
            // floatingContainer itself and the whole container is faded.
            floatingLayoutView = View.inflate(
                requireContext(),
                floatingLayout,
                requireView().findViewById<ConstraintLayout>(R.id.floatingContainer)
            )
        }

        // With direction DOWN, a downward slide is the one that ends in onSlideOutFinished, and
        // therefore in dismiss().
        requireView().findViewById<DraggableScrollView>(R.id.slidableLayout)?.apply {
            direction = DraggableScrollView.Direction.DOWN
            slideListener = this@ModalFragment
            movementListener = this@ModalFragment
        }

        // The setters only reach the views through view, so values assigned before the view
        // existed were merely stored; reassigning the stored values here wires the blur click and
        // drag state.
        dismissable = dismissable
        draggable = draggable

        // The nav bar is hidden only when the label is blank and no icon is set (-1). Tapping the
        // label goes to the activity's back press without forcing dismissable the way dismiss()
        // does.
        if (getTopLeftLabelString().isBlank() && topLeftIconRes == -1) {
            requireView().findViewById<FrameLayout>(R.id.navBarLayout).gone()
        } else {
            requireView().findViewById<TextView>(R.id.topLeftLabel).text = getTopLeftLabelString()
            requireView().findViewById<TextView>(R.id.topLeftLabel).setOnClickListener { activity?.onBackPressed() }
            if (topLeftIconRes != -1) {
                requireView().findViewById<ImageView>(R.id.topLeftImage)
                    .setImageResource(topLeftIconRes)
            }
        }

        // The nav bar is given to the insets helper, and each inset application is forwarded to
        // the overridable onInsetsSet.
        insetsHelper.setTopViewForInsets(requireView().findViewById(R.id.navBarLayout))
        insetsHelper.listener = object : WindowInsetsHelper.InsetsSetListener {
            override fun onInsetsSet(view: View) {
                this@ModalFragment.onInsetsSet(view)
            }
        }
        insetsHelper.handleInsets(view, false)
    }

    protected open fun onKeyboardVisibilityChanged(visible: Boolean, keyboardHeight: Int) {
    }

    protected open fun onInsetsSet(view: View) = noOp()

    /**
     * Called once the content has been set up. Waits for the sliding layout to be measured, then
     * applies the height constraints if needed and starts the open animation.
     */
    open fun onContentSetupFinished(view: View) {
        val slidable = requireView().findViewById<DraggableScrollView>(R.id.slidableLayout)
        // The work runs at pre-draw so that the sliding layout already has its measured height.
        // The listener removes itself first, so it runs only once.
        val listener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                slidable.viewTreeObserver.removeOnPreDrawListener(this)
                val height = slidable.height

                if (constrainedHeight) {
                    val params = slidable.layoutParams as ConstraintLayout.LayoutParams
                    params.constrainedHeight = true
                    val maxAvailableHeight = calculateMaxAvailableHeightForContent()

                    // For example, a measured height of 1800 px with a maximum of 1500 px sets a
                    // 1500 px cap. A content height of 900 px keeps 900.
                    updateMaxHeightConstraints(view, min(height, maxAvailableHeight))
                }

                openContentModal()
                return true
            }
        }

        slidable.viewTreeObserver.addOnPreDrawListener(listener)
        // The listener is also handed to pendingTaskManager alongside the observer registration.
        pendingTaskManager.addPendingPreDrawListener(slidable, listener)
    }

    /**
     * Maximum height the content/modal Layout is allowed to take: the root height minus the top
     * layout minimum height, or minus the nav bar when there is no top layout.
     */
    protected fun calculateMaxAvailableHeightForContent(): Int {
        // The result is 0 when there is no view. For example, a 2000 px root with a 150 px nav bar
        // and a 50 px top margin gives 1800 px. With a top layout, the root height minus
        // getTopLayoutMinHeight() is used instead.
        return view?.let { rootView ->
            val topContentHeight = when {
                hasTopLayout -> getTopLayoutMinHeight()
                rootView.findViewById<FrameLayout>(R.id.navBarLayout) != null ->
                    rootView.findViewById<FrameLayout>(R.id.navBarLayout).let {
                        it.height + (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin
                    }
                else -> 0
            }
            rootView.height - topContentHeight
        } ?: 0
    }

    protected open fun updateMaxHeightConstraints(view: View, maxAvailableHeight: Int) {
        constraintSet.run {
            // The live layout is cloned first, so applyTo changes only the slidable max height and
            // keeps every other constraint.
            clone(requireView().findViewById<ModalConstraintLayout>(R.id.modalConstraintLayout))
            constrainMaxHeight(R.id.slidableLayout, maxAvailableHeight)
            applyTo(requireView().findViewById<ModalConstraintLayout>(R.id.modalConstraintLayout))
        }
    }

    /**
     * The 200 dp default is converted to pixels by the getDp extension.
     */
    protected open fun getTopLayoutMinHeight(): Int = 200.getDp()

    @LayoutRes
    abstract fun getContentLayout(): Int

    open fun getTopLeftLabelString(): String = ""

    /**
     * -1 means no icon. Together with a blank label, this hides the nav bar.
     */
    open val topLeftIconRes: Int get() = -1

    open fun onDismissed() {
        // no-op
    }

    @LayoutRes
    open fun getTopLayout(): Int = NO_TOP_LAYOUT

    @get:LayoutRes
    open val floatingLayout: Int get() = NO_FLOATING_LAYOUT

    open fun fadeInFloatingLayout(): Boolean {
        return true
    }

    private class ModalReturnTransition : Visibility() {

        init {
            // MODE_OUT limits the transition to disappearing views, and the target restricts it to
            // the modal's constraint layout.
            mode = MODE_OUT
            addTarget(R.id.modalConstraintLayout)
        }

        override fun onDisappear(
            sceneRoot: ViewGroup,
            view: View,
            startValues: TransitionValues?,
            endValues: TransitionValues?
        ): Animator? {
            // With no start values there is nothing to animate, so null is returned and no exit
            // animation runs.
            val rootView = startValues?.view ?: return null
            return AnimatorSet().apply {
                // The slide-out is requested with notifyListener = false, since this fragment's
                // onSlideOutFinished responds by calling dismiss().
                playTogether(
                    mutableListOf(
                        createAlphaReturnAnimator(rootView.findViewById(R.id.blurView)),
                        rootView.findViewById<DraggableScrollView>(R.id.slidableLayout)
                            .slideOutAnimator(notifyListener = false),
                        createAlphaReturnAnimator(rootView.findViewById(R.id.navBarLayout))
                    ).apply {
                        rootView.findViewById<FrameLayout>(R.id.topContainer)
                            .apply {
                                // The top and floating containers only get a fade when something
                                // was inflated into them.
                                if (childCount > 0) add(createAlphaReturnAnimator(this))
                            }
                        rootView.findViewById<ConstraintLayout>(R.id.floatingContainer)
                            .apply {
                                if (childCount > 0) add(createAlphaReturnAnimator(this))
                            }
                    }
                )
                // Setting the duration on the set applies 300 ms to every animator played
                // together.
                duration = ANIMATION_DURATION
            }
        }

        private fun createAlphaReturnAnimator(layout: View): Animator {
            // Each fade starts from the view's current alpha, so a partly dragged modal fades from
            // where it is instead of jumping to 1.
            return ObjectAnimator.ofFloat(
                layout, View.ALPHA, layout.alpha, 0f
            )
        }
    }

    override fun onSlideOutFinished() {
        // A drag released so the content drops out ends in dismiss(), the same path as a blur tap.
        dismiss()
    }

    override fun onSlideInFinished() {
    }

    override fun onMoved(percentage: Float) {
        // The drag percentage becomes the alpha of the blur, the nav bar and any top layout, so
        // they fade in step with the content.
        view?.findViewById<View>(R.id.blurView)?.alpha = percentage
        requireView().findViewById<FrameLayout>(R.id.navBarLayout)?.alpha = percentage

        if (hasTopLayout) {
            view?.findViewById<FrameLayout>(R.id.topContainer)?.alpha = percentage
        }
    }

    override fun onDestroyView() {
        // Clearing both listeners stops the scroll view from calling back into this fragment once
        // its view is gone.
        view?.findViewById<DraggableScrollView>(R.id.slidableLayout)?.apply {
            slideListener = null
            movementListener = null
        }

        super.onDestroyView()
    }

    /**
     * @return true when the back press is consumed here, which is the case when the modal is not
     * dismissable or should not be popped when dismissed
     */
    open fun onBackPressed(): Boolean {
        // onDismissed() runs whenever dismissable is true, even if the press ends up consumed. The
        // result is false only when dismissable and shouldPopWhenDismissed are both true.
        if (dismissable) {
            onDismissed()
        }

        return if (!shouldPopWhenDismissed) {
            true
        } else {
            !dismissable
        }
    }

    open fun dismiss() {
        // dismissable is forced to true first, which also restores the blur click and drag state.
        // If the back press reaches onBackPressed here, it then calls onDismissed and is not
        // consumed, unless shouldPopWhenDismissed is false.
        dismissable = true
        activity?.onBackPressed()
    }

    protected fun whenResumed(action: () -> Unit) {
        // The action runs immediately only in the RESUMED state. In any other state it is dropped,
        // not deferred.
        if(lifecycle.currentState == Lifecycle.State.RESUMED){
            action.invoke()
        }
    }

    /**
     * Called once the sliding layout has been measured; starts the open animations
     */
    internal fun openContentModal() {
        // do modal animation
        view?.findViewById<DraggableScrollView>(R.id.slidableLayout)?.slideInAnimator()
            ?.apply {
                // The slide-in uses the same 300 ms as the return transition.
                duration = ANIMATION_DURATION
            }
            ?.also {
                it.start()
                // The started animator is registered with pendingTaskManager.
                pendingTaskManager.addPendingAnimator(it)
            }

        // fade in the floating layout
        if (hasFloatingLayout && fadeInFloatingLayout()) {
            // The alpha is reset to 0 before animating to 1, so the layout fades in even if it was
            // already visible.
            floatingLayoutView?.alpha = 0f
            floatingLayoutView?.animate()
                ?.alpha(1f)
                ?.setDuration(ANIMATION_DURATION)
                ?.setInterpolator(FastOutSlowInInterpolator())
                ?.start()
        }
    }

    /**
     * Loads the requested animation when none is provided by default and forwards its callbacks;
     * calls [onNoAnimation] when there is no animation
     */
    override fun onCreateAnimation(
        transit: Int,
        enter: Boolean,
        nextAnim: Int
    ): Animation? {
        // A resource animation is loaded only when the default returns none and a non-zero id was
        // requested.
        var result = super.onCreateAnimation(transit, enter, nextAnim)
        if (result == null && nextAnim != 0) {
            result = AnimationUtils.loadAnimation(activity, nextAnim)
        }

        // Each callback is forwarded together with the enter flag, so subclasses can tell the
        // entering case from the exiting one.
        result?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
                onAnimationRepeat(animation, enter)
            }

            override fun onAnimationEnd(animation: Animation?) {
                onAnimationEnd(animation, enter)
            }

            override fun onAnimationStart(animation: Animation?) {
                onAnimationStart(animation, enter)
            }

        })

        // When neither source yields an animation, onNoAnimation(enter) is called and null is
        // returned.
        return if (result != null) {
            result
        } else {
            onNoAnimation(enter)
            result
        }
    }

    open fun onAnimationRepeat(animation: Animation?, enter: Boolean) = noOp()

    open fun onAnimationEnd(animation: Animation?, enter: Boolean) = noOp()

    open fun onAnimationStart(animation: Animation?, enter: Boolean) = noOp()

    open fun onNoAnimation(enter: Boolean) = noOp()
}
