/*
 * Hosts the Powered By navigation graph. onCreate installs the shared fragment factory, wires
 * Voyage to this host's nav controller with a mapper and an analytics logger, and sets the graph
 * only on first creation. createFragmentNavigator replaces the default navigator with
 * VoyageFragmentNavigator.
 */
package com.solsaren.poweredby.ui.common.nav

import android.os.Bundle

import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController

import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.FragmentFactoryUtil
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.core.nav.VoyageFragmentNavigator
import com.solsaren.poweredby.ui.feed.contentfeed.ContentFeedFragmentArgs

import dosh.core.deeplink.DeepLinkAction

internal class PoweredByNavHostFragment : NavHostFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The factory is set before super.onCreate because super restores the child fragments, and
        // they must be built through it. If no factory exists, the default one stays.
        FragmentFactoryUtil.fragmentFactory?.let {
            childFragmentManager.fragmentFactory = it
        }
        super.onCreate(savedInstanceState)
        // This is null when the SDK instance or its dependencies are absent, and the logger
        // accepts null.
        val analytics = PoweredByDosh.instance?.dependencies?.caeAnalyticsService
        Voyage.initialize(findNavController(), PoweredByVoyageMapper(), PoweredByVoyageLogger(analytics))
        // On recreation the nav controller restores its own graph and back stack. Setting the
        // graph again would replace that state, so it starts at the main feed only the first time.
        if (savedInstanceState == null) {
            findNavController().setGraph(
                R.navigation.powered_by_nav_graph,
                ContentFeedFragmentArgs.Builder(DeepLinkAction.FeedNavigation.MAIN_FEED).build().toBundle()
            )
        }
    }

    override fun createFragmentNavigator(): Navigator<out FragmentNavigator.Destination> {
        return VoyageFragmentNavigator(requireContext(), childFragmentManager, id)
    }
}
