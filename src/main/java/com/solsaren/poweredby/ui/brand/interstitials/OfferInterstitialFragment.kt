/*
 * Shows an offer interstitial that renders whatever OfferInterstitialViewModel publishes and
 * reports user actions back to it. The UI model fills the title, texts, button and logos, and its
 * content is either plain terms text or a list of rule rows. The first time rules arrive, one
 * sequential animation is built that reveals the prefix, each rule, the suffix and then the button
 * or a pause. When that animation ends, the view model is told, and its close and destination
 * streams then drive leaving the screen. The status bar look is switched on resume and pause,
 * based on the flags captured in onCreate.
 */
package com.solsaren.poweredby.ui.brand.interstitials

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.common.logo.LogoImageLoader
import com.solsaren.poweredby.ui.utils.PendingTaskManager
import com.solsaren.poweredby.ui.utils.SpringInterpolator
import com.solsaren.poweredby.ui.utils.WindowInsetsHelper
import dosh.core.model.UrlAction

internal class OfferInterstitialFragment(private val factory: ViewModelProvider.Factory) : Fragment(R.layout.dosh_brand_interstitial) {

    /**
     * Built lazily with the injected factory, so the first access in setupObservers during
     * onViewCreated creates or fetches the view model scoped to this fragment.
     */
    private val viewModel: OfferInterstitialViewModel by lazy {
        ViewModelProvider(this, factory).get(OfferInterstitialViewModel::class.java)
    }
    /**
     * Set once, the first time Rules content is loaded, and not cleared in this class, so later UI
     * model emissions do not rebuild or restart the sequence.
     */
    private var outAnimator: Animator? = null
    private val pendingTaskManager = PendingTaskManager()
    /**
     * Window system UI flags captured once in onCreate; null when the fragment has no activity,
     * window or decor view at that point.
     */
    private var oldFlags: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        oldFlags = activity?.window?.decorView?.run { ViewCompat.getWindowSystemUiVisibility(this) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup this view to intercept all touch events
        view.isClickable = true
        // observe the viewModel
        setupObservers()

        view.findViewById<NavigationBarLayout>(R.id.navBarLayout).setLeftContainerClickListener {
            activity?.onBackPressed()
        }
        view.findViewById<Button>(R.id.confirmButton).setOnClickListener {
            viewModel.onAckButtonClicked()
        }
        val windowInsetsHelper = WindowInsetsHelper()
        windowInsetsHelper.setTopViewForInsets(view.findViewById<NavigationBarLayout>(R.id.navBarLayout))
        windowInsetsHelper.handleInsets(view, false)
    }

    override fun onDestroyView() {
        // Cancels the animator registered in loadContent before the view goes away, so its updates
        // stop touching views that no longer belong to a live view.
        pendingTaskManager.cancelPendingTasks()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Resume applies this screen's status bar look and pause undoes it, so the look is only in
        // effect while the fragment is resumed.
        setupStatusBar(shouldChangeBackground = true)
        viewModel.onResume()
    }

    override fun onPause() {
        super.onPause()
        setupStatusBar(shouldChangeBackground = false)
    }

    /**
     * On API 23 and later the light status bar is requested through system UI flags; older
     * versions cannot request that, so the status bar colour is swapped instead.
     */
    private fun setupStatusBar(shouldChangeBackground: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags = if (shouldChangeBackground) {
                // If oldFlags is null this yields null and nothing is applied on resume, while the
                // pause branch still falls back to LAYOUT_STABLE or LAYOUT_FULLSCREEN alone. The
                // pause value drops the light status bar bit unless oldFlags already had it.
                oldFlags?.or(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            } else {
                (oldFlags?.or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)?.or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    ?: (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN))
            }
            flags?.run { activity?.window?.decorView?.let { it.systemUiVisibility = this } }
        } else {
            val statusBarColor = if (shouldChangeBackground) {
                R.color.dosh_gray_ultra_light
            } else {
                android.R.color.transparent
            }
            activity?.also { it.window?.statusBarColor = ContextCompat.getColor(it, statusBarColor) }
        }
    }

    @SuppressLint("InflateParams")
    private fun loadContent(content: Content) {
        when (content) {
            is Content.TermsOfService -> {
                // Terms and rules share the screen, so each branch hides the other container
                // before filling its own.
                requireView().findViewById<LinearLayout>(R.id.rulesContainer).gone()
                requireView().findViewById<TextView>(R.id.termsOfService).apply {
                    visible()
                    text = content.text
                }
            }
            is Content.Rules -> {
                requireView().findViewById<LinearLayout>(R.id.rulesContainer).visible()
                requireView().findViewById<TextView>(R.id.termsOfService).gone()

                // Clears rows from any earlier emission, so a repeated Rules model replaces the
                // list instead of appending duplicates.
                requireView().findViewById<LinearLayout>(R.id.rulesContainer).removeAllViews()

                // Every row, including the first, gets a 10 dp top margin.
                val ruleVerticalSpacing = 10.getDp()
                content.rules.forEach { rule ->
                    layoutInflater.inflate(
                        R.layout.dosh_brand_interstitial_rule_item,
                        requireView().findViewById<LinearLayout>(R.id.rulesContainer),
                        false
                    ).apply {
                        val checkBox = findViewById<ImageView>(R.id.checkbox)
                        val text = findViewById<TextView>(R.id.text)
                        val viewHolder = RuleCheckViewHolder(
                            checkBox,
                            text
                        )
                        // createRuleCheckAnimator reads this tag back and casts it, so every child
                        // of rulesContainer must be added through this loop.
                        tag = viewHolder
                        viewHolder.text.text = rule
                        requireView().findViewById<LinearLayout>(R.id.rulesContainer).addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                            topMargin = ruleVerticalSpacing
                        })
                    }
                }

                // Only the Rules branch starts the animation, so TermsOfService content never
                // reaches onOutAnimationFinished from this fragment.
                if (outAnimator == null) {
                    outAnimator = createOutAnimator().also {
                        pendingTaskManager.addPendingAnimator(it)
                        it.addListener(outAnimatorListener)
                        it.start()
                    }
                }
            }
        }
    }

    private fun setupLogosLayout(model: OfferInterstitialUIModel) {
        ConstraintSet().apply {
            // Starts from the layout's current constraints, edits only the logo related ones, and
            // writes them back with applyTo.
            clone(requireView().findViewById<ConstraintLayout>(R.id.constraintLayout))

            // With no right logo, the arrow and right logo lose all constraints and are hidden,
            // and the left logo is centred on headerCircle. Otherwise the left logo is pinned to
            // leftLogoGuideline and its end constraint is dropped.
            if (model.rightLogo == null) {
                // shrink the layout to the left logo size
                clear(R.id.headerArrow)
                requireView().findViewById<ImageView>(R.id.headerArrow).gone()
                clear(R.id.rightLogo)
                requireView().findViewById<DoshLogoImageView>(R.id.rightLogo).gone()
                connect(R.id.leftLogo, ConstraintSet.START, R.id.headerCircle, ConstraintSet.START)
                connect(R.id.leftLogo, ConstraintSet.END, R.id.headerCircle, ConstraintSet.END)
            } else {
                requireView().findViewById<ImageView>(R.id.headerArrow).visible()
                requireView().findViewById<DoshLogoImageView>(R.id.rightLogo).visible()
                connect(R.id.leftLogo, ConstraintSet.START, R.id.leftLogoGuideline, ConstraintSet.START)
                clear(R.id.leftLogo, ConstraintSet.END)
            }

            applyTo(requireView().findViewById<ConstraintLayout>(R.id.constraintLayout))
        }
    }

    private fun loadLogo(logoSource: LogoSource, logoImageView: DoshLogoImageView) {
        logoSource.run {
            // Resource logos are drawn straight into the inner logo view with no padding, over a
            // background tinted in the core primary colour. Image logos are loaded from a URL by
            // DoshLogoImageView, and a null image leaves the view untouched.
            if (logoSource is LogoSource.FromResource) {
                logoImageView.logo.run {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                    setPadding(0, 0, 0, 0)
                    setImageResource(logoSource.drawableResId)
                    val backgroundColor = ContextCompat.getColor(context, R.color.dosh_core_primary)
                    // mutate() gives this view its own drawable state, so the tint does not change
                    // other users of the same background resource.
                    background = ContextCompat.getDrawable(context, LogoImageLoader.logoBackground.first)?.mutate()?.also { drawable ->
                        DrawableCompat.setTint(drawable, backgroundColor)
                    }
                }
            } else if (logoSource is LogoSource.FromImage) {
                logoSource.image?.let { image ->
                    logoImageView.loadLogo(image.url, image.scalingMode)
                }
            }
        }
    }

    private fun setupObservers() {
        // Observing with viewLifecycleOwner ties the subscriptions to the view, so they are
        // removed when the view is destroyed and re-added by the next onViewCreated.
        viewModel.uiModelLiveData.observe(viewLifecycleOwner, uiModelObserver)
        viewModel.closeScreenLiveData.observe(viewLifecycleOwner, closeObserver)
        viewModel.destinationLiveData.observe(viewLifecycleOwner, destinationObserver)
    }

    /**
     * Each step's starting state is set as soon as it is created, so everything is hidden before
     * the sequence runs. Timings: prefix 400 + 300 = 700 ms, first rule 300 + 300 = 600 ms, each
     * later rule 700 + 300 = 1000 ms, suffix 520 + 400 = 920 ms, button 200 + 200 = 400 ms. With
     * three rules and a button, that gives 700 + 600 + 1000 + 1000 + 920 + 400 = 4620 ms.
     */
    private fun createOutAnimator(): Animator {
        val animatorsList = mutableListOf<Animator>()

        animatorsList += createPrefixAnimator()

        val rulesCount = requireView().findViewById<LinearLayout>(R.id.rulesContainer).childCount
        for (i in 0 until rulesCount) {
            // The first rule follows the prefix quickly, and later rules wait longer so each check
            // reads as a separate beat.
            animatorsList += createRuleCheckAnimator(requireView().findViewById<LinearLayout>(R.id.rulesContainer).getChildAt(i), delay = if (i == 0) 300L else 700L)
        }

        animatorsList += createSuffixAnimator()
        // A visible confirm button slides in and the user moves on by tapping it, while without
        // one a plain delay pads the sequence before onOutAnimationFinished fires.
        if (requireView().findViewById<Button>(R.id.confirmButton).visibility == View.VISIBLE) {
            animatorsList += createAckButtonAnimator()
        } else {
            animatorsList += createDelayExitAnimation()
        }

        return AnimatorSet().apply {
            playSequentially(animatorsList)
        }
    }

    private fun createPrefixAnimator() =
        AnimatorSet().apply {
            requireView().findViewById<TextView>(R.id.contentPrefix).run {
                // The text starts 30 dp lower and fully transparent, and the animators below bring
                // it to its rest position and opacity.
                translationY = 30.getDp().toFloat()
                alpha = 0f
            }
            val fadeInAnim = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.contentPrefix), View.ALPHA, requireView().findViewById<TextView>(R.id.contentPrefix).alpha, 1f)
            val moveUpAnim = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.contentPrefix), View.TRANSLATION_Y, requireView().findViewById<TextView>(R.id.contentPrefix).translationY, 0f)
            startDelay = 400
            // The duration and interpolator set on the AnimatorSet apply to both child animators.
            duration = 300
            interpolator = SpringInterpolator(0.4f)
            playTogether(fadeInAnim, moveUpAnim)
        }

    private fun createRuleCheckAnimator(ruleView: View, delay: Long) =
        AnimatorSet().apply {
            val viewHolder = ruleView.tag as RuleCheckViewHolder
            viewHolder.checkBox.scaleX = 0.5f
            viewHolder.checkBox.scaleY = 0.5f
            // One ValueAnimator drives both scale axes, so the check mark grows uniformly from
            // half size to full size.
            val scaleAnimator = ValueAnimator.ofFloat(viewHolder.checkBox.scaleX, 1f).apply {
                addUpdateListener {
                    val value = it.animatedValue as Float
                    viewHolder.checkBox.scaleX = value
                    viewHolder.checkBox.scaleY = value
                }
            }
            viewHolder.checkBox.alpha = 0f
            val fadeInAnimator = ObjectAnimator.ofFloat(viewHolder.checkBox, View.ALPHA, viewHolder.checkBox.alpha, 1f)
            // At the same time, the rule text starts 30 dp to the right and transparent, then
            // slides left into place while fading in.
            viewHolder.text.translationX = 30.getDp().toFloat()
            val moveRightAnimator = ObjectAnimator.ofFloat(viewHolder.text, View.TRANSLATION_X, viewHolder.text.translationX, 0f)
            viewHolder.text.alpha = 0f
            val textAlphaAnimator = ObjectAnimator.ofFloat(viewHolder.text, View.ALPHA, viewHolder.text.alpha, 1f)

            duration = 300
            startDelay = delay

            playTogether(
                scaleAnimator,
                fadeInAnimator,
                moveRightAnimator,
                textAlphaAnimator
            )
        }

    private fun createSuffixAnimator() =
        AnimatorSet().apply {
            requireView().findViewById<TextView>(R.id.contentSuffix).run {
                translationY = 30.getDp().toFloat()
            }
            val moveUpAnim = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.contentSuffix), View.TRANSLATION_Y, requireView().findViewById<TextView>(R.id.contentPrefix).translationY, 0f)
            requireView().findViewById<TextView>(R.id.contentSuffix).alpha = 0f
            val fadeInAnim = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(R.id.contentSuffix), View.ALPHA, requireView().findViewById<TextView>(R.id.contentPrefix).alpha, 1f)
            duration = 400
            startDelay = 520
            interpolator = SpringInterpolator(0.4f)
            playTogether(moveUpAnim, fadeInAnim)
        }

    private fun createAckButtonAnimator(): Animator {
        // Moves the button 100 dp down first, so the animator's start value is that offset and it
        // slides up to its rest position.
        requireView().findViewById<Button>(R.id.confirmButton).translationY = 100.getDp().toFloat()
        return ObjectAnimator.ofFloat(requireView().findViewById<Button>(R.id.confirmButton), View.TRANSLATION_Y, requireView().findViewById<Button>(R.id.confirmButton).translationY, 0f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 200
            startDelay = 200
        }
    }

    private fun createDelayExitAnimation(): Animator {
        // Has no target and only waits: 1200 ms of delay plus the ValueAnimator default duration
        // before the sequence ends.
        return ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = 1200
        }
    }

    private val outAnimatorListener = object: Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) { }

        // The end of the whole sequence is the only event acted on, and the view model decides
        // what happens next.
        override fun onAnimationEnd(animation: Animator?) {
            viewModel.onOutAnimationFinished()
        }

        override fun onAnimationCancel(animation: Animator?) { }

        override fun onAnimationStart(animation: Animator?) { }

    }

    /**
     * Keeps the checkbox and text of one rule row together, stored as the row's tag.
     */
    private data class RuleCheckViewHolder(
        val checkBox: ImageView,
        val text: TextView
    )

    private val uiModelObserver = Observer<OfferInterstitialUIModel> { uiModel ->
        if (uiModel.content != null) {
            loadContent(uiModel.content)
        }
        uiModel.title.run {
            requireView().findViewById<TextView>(R.id.offerTitle).text = this
        }
        requireView().findViewById<TextView>(R.id.contentPrefix).text = uiModel.prefix
        requireView().findViewById<TextView>(R.id.contentSuffix).text = uiModel.suffix
        requireView().findViewById<Button>(R.id.confirmButton).text = uiModel.buttonText
        /**
         * A null button text hides the confirm button, and that visibility is what
         * createOutAnimator checks.
         */
        requireView().findViewById<Button>(R.id.confirmButton).isVisible = uiModel.buttonText != null

        /**
         * The constraints are set before the logos load, so the right logo view is only used when
         * the model has one.
         */
        setupLogosLayout(uiModel)

        uiModel.leftLogo.let {
            loadLogo(it, requireView().findViewById<DoshLogoImageView>(R.id.leftLogo))
        }
        uiModel.rightLogo?.let {
            loadLogo(it, requireView().findViewById<DoshLogoImageView>(R.id.rightLogo))
        }
    }

    private val closeObserver = Observer<Boolean> {
        // Any emitted value, true or false, leaves the screen through the activity's back
        // handling.
        requireActivity().onBackPressed()
    }

    private val destinationObserver = object: Observer<InterstitialDestination> {
        override fun onChanged(interstitialDestination: InterstitialDestination) {
            activity?.run {
                // Only DeepLink destinations are handled. The action goes to the Voyage instance
                // when it exists, and then the view model is told the navigation was handled. With
                // no activity attached, nothing is sent and onNavigationHandled is not called.
                when(interstitialDestination) {
                    is InterstitialDestination.DeepLink -> {
                        Voyage.instance?.setSailTo(Destination.DeepLink(UrlAction(interstitialDestination.deepLinkAction, null)))
                        viewModel.onNavigationHandled()
                    }
                }
            }
        }

    }

}
