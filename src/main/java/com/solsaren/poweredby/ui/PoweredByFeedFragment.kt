/*
 * Runs the powered-by feed screen. Once the view exists, it applies the theme options, wires the
 * navigation bar's back button and top insets, and then observes two view models scoped to the
 * activity. Search open and close events animate the bar's left container and title. Each animator
 * goes to pendingTaskManager so that onDestroyView can cancel it. The rewards program name becomes
 * the bar title.
 */
package com.solsaren.poweredby.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.common.extensions.withViews
import com.solsaren.poweredby.ui.feed.navigation.FeedNavigationEvent
import com.solsaren.poweredby.ui.feed.navigation.FeedNavigationViewModel
import com.solsaren.poweredby.ui.feed.search.SearchAnimatorHelper
import com.solsaren.poweredby.ui.utils.PendingTaskManager
import com.solsaren.poweredby.ui.utils.WindowInsetsHelper

/**
 * The factory is used only to build the consumer configuration view model. uiOptions drives the
 * theming and is also copied onto that view model.
 */
class PoweredByFeedFragment(private val viewModelFactory: ViewModelProvider.Factory, private val uiOptions: PoweredByUiOptions) : Fragment(R.layout.powered_by_feed_layout) {

    private val insetsHelper by lazy { WindowInsetsHelper() }
    /**
     * Uses the activity's default factory, unlike the consumer configuration view model, which is
     * built by the injected factory.
     */
    private val feedNavigationViewModel: FeedNavigationViewModel by activityViewModels()
    private val pendingTaskManager = PendingTaskManager()
    private val consumerConfigurationViewModel by activityViewModels<ConsumerConfigurationViewModel> { viewModelFactory }

    /**
     * Observers are attached last, after the nav bar has been themed, given its back action and
     * registered for insets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUiOptions()
        setupNavBar()
        setupInsets(view)
        setupObservers()
    }

    override fun onDestroyView() {
        // Runs before super so pending animators are cancelled while the views they animate are
        // still attached.
        pendingTaskManager.cancelPendingTasks()
        super.onDestroyView()
    }

    private fun setupNavBar() {
        requireView().findViewById<NavigationBarLayout>(R.id.navBar)?.apply {
            setLeftIconRes(R.drawable.dosh_nav_back_button)
            setLeftContainerClickListener {
                activity?.onBackPressed()
            }
        }
    }

    private fun setupUiOptions() {
        withViews {
            PoweredByThemeHelper(uiOptions).configure(requireView().findViewById<ConstraintLayout>(R.id.poweredByFeedLayout))
        }
    }

    private fun animateSearchFlow(starts: Boolean) {
        withViews {
            pendingTaskManager.addPendingAnimator(
                navBarAnimator(starts)
            )
        }
    }

    private fun setupObservers() {
        // Only SEARCH_DISPLAYED and SEARCH_CLOSED trigger an animation; null and every other event
        // are ignored.
        feedNavigationViewModel.eventLiveData.observe(viewLifecycleOwner, {
            it?.run {
                when (this) {
                    FeedNavigationEvent.SEARCH_DISPLAYED -> animateSearchFlow(true)
                    FeedNavigationEvent.SEARCH_CLOSED -> animateSearchFlow(false)
                    else -> {
                        return@run
                    }
                }
            }
        })

        consumerConfigurationViewModel.let { viewModel ->
            viewModel.uiOptions = uiOptions
            viewModel.rewardsProgramNameLiveData.observe(viewLifecycleOwner, {
                handleRewardsProgramName(it)
            })
        }
    }

    private fun navBarAnimator(starts: Boolean) : Animator {
        val leftContainer = requireView().findViewById<FrameLayout>(R.id.leftContainer)
        val titleTextView = requireView().findViewById<TextView>(R.id.title)
        // With starts = true, the left container's alpha is built with true, the title's scale
        // with false and the title's alpha with true. Closing search flips all three flags.
        val animators = mutableListOf<Animator>(
            SearchAnimatorHelper.createAlphaAnimator(leftContainer, starts),
            SearchAnimatorHelper.createScaleAnimator(titleTextView, !starts),
            SearchAnimatorHelper.createAlphaAnimator(requireView().findViewById<TextView>(R.id.title), starts)
        )

        return AnimatorSet().apply {
            // A duration set on an AnimatorSet applies to each child animator, so all three run
            // for 200 ms.
            duration = 200L
            playTogether(animators)
            // The set is started here, so pendingTaskManager receives an animator that is already
            // running.
            start()
        }
    }

    private fun setupInsets(view: View) {
        insetsHelper.apply {
            setTopViewForInsets(requireView().findViewById<NavigationBarLayout>(R.id.navBar))
        }
        insetsHelper.handleInsets(view)
    }

    private fun handleRewardsProgramName(rewardsProgramName: String?) {
        // A null name is skipped, so the bar keeps whatever title it already shows.
        rewardsProgramName?.let { safeRewardsProgramName ->
            withViews {
                requireView().findViewById<NavigationBarLayout>(R.id.navBar).setTitle(safeRewardsProgramName)
            }
        }
    }

}
