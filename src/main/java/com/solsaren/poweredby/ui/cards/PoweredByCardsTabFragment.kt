/*
 * Adapts the shared cards tab by toggling the add-cards container from the vaulting flag and
 * supplying extra top padding and a theme color. It also starts a data load every time its view is
 * created.
 */
package com.solsaren.poweredby.ui.cards

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import dosh.cae.analytics.AccountsAnalyticsService
import dosh.cae.analytics.StateAnalyticsService

/**
 * A CardsTabFragment that shows the add-cards container only when card vaulting is enabled.
 */
class PoweredByCardsTabFragment(
    viewModelFactory: ViewModelProvider.Factory,
    accountsAnalyticsService: AccountsAnalyticsService,
    stateAnalyticsService: StateAnalyticsService
) : CardsTabFragment(viewModelFactory, accountsAnalyticsService, stateAnalyticsService) {

    /**
     * Scoped to this fragment and built with the same factory that is handed to the parent class.
     */
    private val cardsTabViewModel by viewModels<CardsTabViewModel> { viewModelFactory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        // Runs after super.onViewCreated and setupView, so a load is requested on every view
        // creation, including recreation.
        cardsTabViewModel.retry()
    }

    private fun setupView() {
        // The flag is read once per view creation, so a later change only shows after the view is
        // rebuilt.
        if (PoweredByDosh.isCardVaultingEnabled()) {
            requireView().findViewById<LinearLayout>(R.id.addCardsContainer)?.visible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.addCardsContainer).gone()
        }
    }

    /**
     * getDp converts 16 dp to pixels on each read.
     */
    override val cardLayoutExtraTopPadding: Int? get() = getDp(16)

    /**
     * Null when the fragment has no context, since the color resource cannot be resolved without
     * one.
     */
    override val themeColor: Int? get() {
        return context?.let { ContextCompat.getColor(it, R.color.dosh_core_primary) }
    }

    companion object {
        /**
         * The fully qualified class name, which the host fragment uses both to add this fragment
         * and to find it again.
         */
        val TAG: String = PoweredByCardsTabFragment::class.java.name
    }
}
