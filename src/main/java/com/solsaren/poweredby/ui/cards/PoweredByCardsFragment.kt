/*
 * Hosts a single cards tab inside a pull-to-refresh screen under a navigation bar with a back
 * button. After the view is created, the nav bar, insets and views are set up in that order. This
 * fragment is registered as both the refresh listener and the child tab's callback. A pull gesture
 * reaches the child through onRefresh, and the child reports its loading state back through
 * updateIsRefreshing, which drives the spinner. Views are looked up through requireView on every
 * access, so these members only work while the view exists.
 */
package com.solsaren.poweredby.ui.cards

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.utils.WindowInsetsHelper
import dosh.cae.analytics.AccountsAnalyticsService
import dosh.cae.analytics.StateAnalyticsService

/**
 * The three dependencies are not used here directly; they are forwarded unchanged to each child
 * tab fragment created in setupViews.
 */
class PoweredByCardsFragment(
    private val viewModelFactory: ViewModelProvider.Factory,
    private val accountsAnalyticsService: AccountsAnalyticsService,
    private val stateAnalyticsService: StateAnalyticsService
) : Fragment(R.layout.powered_by_cards_layout),
    SwipeRefreshLayout.OnRefreshListener,
    RefreshCallback {

    /**
     * Lazy, so the helper is only built the first time setupInsets runs.
     */
    private val insetsHelper by lazy {
        WindowInsetsHelper()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupNavBar()
        setupInsets(view)
        setupViews()
    }

    private fun setupNavBar() {
        // The safe call skips all nav bar setup if the layout has no navBar view.
        requireView().findViewById<NavigationBarLayout>(R.id.navBar)?.apply {
            setLeftIconRes(R.drawable.dosh_nav_back_button)
            setLeftContainerClickListener {
                // Does nothing when the fragment is detached and activity is null.
                activity?.onBackPressed()
            }
            setTitle(getString(R.string.dosh_my_cards))
        }
    }

    private fun setupInsets(view: View) {
        // The nav bar is registered as the top view before handleInsets is applied to the root
        // view.
        insetsHelper.setTopViewForInsets(requireView().findViewById<NavigationBarLayout>(R.id.navBar))
        insetsHelper.handleInsets(view)
    }

    private fun setupViews() {
        swipeRefreshLayout.apply {
            setColorSchemeResources(R.color.dosh_core_primary)
            setOnRefreshListener(this@PoweredByCardsFragment)
        }

        // Replace removes whatever fragment is already in the container, so the container holds
        // only the newly created tab, tagged for lookup in onRefresh.
        childFragmentManager.commit {
            replace(
                R.id.cardsFragmentContainer,
                PoweredByCardsTabFragment(
                    viewModelFactory,
                    accountsAnalyticsService,
                    stateAnalyticsService
                ).apply {
                    // Wires the child back to this fragment so that its refresh state can toggle
                    // the spinner.
                    setCallback(
                        this@PoweredByCardsFragment
                    )
                },
                PoweredByCardsTabFragment.TAG
            )
        }
    }

    /**
     * Does nothing if no fragment carries the tag or it is not a PoweredByCardsTabFragment.
     */
    override fun onRefresh() {
        childFragmentManager.findFragmentByTag(PoweredByCardsTabFragment.TAG)
            ?.let { it as? PoweredByCardsTabFragment }
            ?.refresh()
    }

    /**
     * A computed property that calls findViewById on each read, so it throws if read before the
     * view is created or after it is destroyed.
     */
    private val swipeRefreshLayout: SwipeRefreshLayout
        get() = requireView().findViewById(R.id.swipeRefreshLayout)

    override fun updateIsRefreshing(isRefreshing: Boolean) {
        // Returns early when the spinner already shows the requested state, so the setter is only
        // called on an actual change.
        if (swipeRefreshLayout.isRefreshing == isRefreshing) {
            return
        }
        swipeRefreshLayout.isRefreshing = isRefreshing
    }
}
