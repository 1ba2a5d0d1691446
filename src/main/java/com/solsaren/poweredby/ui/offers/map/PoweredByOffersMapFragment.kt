/*
 * Subclasses OffersMapFragment, passing every dependency straight through, and changes only the
 * navigation bar after the view exists so that its left icon becomes a back button.
 */
package com.solsaren.poweredby.ui.offers.map

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.NavigationBarLayout
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerManagerFactory
import dosh.cae.analytics.StateAnalyticsService
import dosh.core.arch.utils.LocationUtils
import org.greenrobot.eventbus.EventBus

internal class PoweredByOffersMapFragment(
    stateAnalyticsService: StateAnalyticsService,
    eventBus: EventBus,
    locationUtils: LocationUtils,
    viewModelFactory: ViewModelProvider.Factory,
    impressionTrackerManagerFactory: ImpressionTrackerManagerFactory
) : OffersMapFragment(
    stateAnalyticsService,
    eventBus,
    locationUtils,
    viewModelFactory,
    impressionTrackerManagerFactory
) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base setup runs first so the icon set below is applied last and is not replaced by
        // anything the base class sets.
        super.onViewCreated(view, savedInstanceState)

        val navBarLayout = requireView().findViewById<NavigationBarLayout>(R.id.navBarLayout)
        // The ?. skips the call when the layout has no view with this id, leaving the icon
        // unchanged.
        navBarLayout?.setLeftIconRes(R.drawable.dosh_nav_back_button)
    }
}
