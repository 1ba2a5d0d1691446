/*
 * Creates Powered By fragments by class name and passes each one the constructor dependencies it
 * needs. The constructor hands every service on to BaseFragmentFactory and keeps a few for its own
 * use. instantiate matches the requested name against the Powered By screens. Requests for
 * LinkCardFragment or ContentFeedFragment are answered with their PoweredBy variants. Any name it
 * does not match goes to the base factory.
 */
package com.solsaren.poweredby.ui.common.nav

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.solsaren.poweredby.core.nav.BaseFragmentFactory
import com.solsaren.poweredby.ui.AccountActivityFragment
import com.solsaren.poweredby.ui.PoweredByFeedFragment
import com.solsaren.poweredby.ui.PoweredByUiOptions
import com.solsaren.poweredby.ui.cardlinking.CardSecurityModalFragment
import com.solsaren.poweredby.ui.cardlinking.LinkCardFragment
import com.solsaren.poweredby.ui.cardlinking.PoweredByLinkCardFragment
import com.solsaren.poweredby.ui.cards.PoweredByCardsFragment
import com.solsaren.poweredby.ui.cards.PoweredByCardsTabFragment
import com.solsaren.poweredby.ui.feed.contentfeed.ContentFeedFragment
import com.solsaren.poweredby.ui.feed.contentfeed.PoweredByContentFeedFragment
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerManagerFactory

import dosh.cae.analytics.AccountsAnalyticsService
import dosh.cae.analytics.CardLinkingAnalyticsService
import dosh.cae.analytics.FeedAnalyticsService
import dosh.cae.analytics.OffersAnalyticsService
import dosh.cae.analytics.StateAnalyticsService
import dosh.core.arch.utils.IGlobalPreferences
import dosh.core.arch.utils.LocationUtils
import dosh.core.deeplink.DeepLinkManager
import dosh.core.performance.PerformanceInspector

import org.greenrobot.eventbus.EventBus

/**
 * uiOptions is a public var, and each fragment receives it when it is built. Assigning a new value
 * therefore reaches only fragments created after the change.
 */
internal open class PoweredByFragmentFactory(
    private val viewModelFactory: ViewModelProvider.Factory,
    private val eventBus: EventBus,
    locationUtils: LocationUtils,
    feedAnalyticsService: FeedAnalyticsService,
    private val stateAnalyticsService: StateAnalyticsService,
    offersAnalyticsService: OffersAnalyticsService,
    iGlobalPreferences: IGlobalPreferences,
    private val deepLinkManager: DeepLinkManager,
    var uiOptions: PoweredByUiOptions,
    private val cardLinkingAnalyticsService: CardLinkingAnalyticsService,
    private val accountsAnalyticsService: AccountsAnalyticsService,
    impressionTrackerManagerFactory: ImpressionTrackerManagerFactory,
    performanceInspector: PerformanceInspector,
) : BaseFragmentFactory(
    viewModelFactory,
    eventBus,
    locationUtils,
    feedAnalyticsService,
    stateAnalyticsService,
    offersAnalyticsService,
    iGlobalPreferences,
    deepLinkManager,
    cardLinkingAnalyticsService,
    impressionTrackerManagerFactory,
    performanceInspector
) {

    /**
     * The fragment manager calls this with the fully qualified class name, both for new fragments
     * and when it recreates fragments from saved state. A screen that needs constructor arguments
     * must be matched here or in the base factory.
     */
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        return when (className) {
            // Only the feed, account activity and content feed screens receive uiOptions.
            PoweredByFeedFragment::class.java.name -> PoweredByFeedFragment(viewModelFactory, uiOptions)
            AccountActivityFragment::class.java.name -> AccountActivityFragment(viewModelFactory, deepLinkManager, uiOptions)
            PoweredByCardsTabFragment::class.java.name -> PoweredByCardsTabFragment(viewModelFactory, accountsAnalyticsService, stateAnalyticsService)
            PoweredByCardsFragment::class.java.name -> PoweredByCardsFragment(viewModelFactory, accountsAnalyticsService, stateAnalyticsService)
            // Both the PoweredBy name and the plain LinkCardFragment name build
            // PoweredByLinkCardFragment. A graph or back stack that records the plain name still
            // gets the Powered By screen.
            PoweredByLinkCardFragment::class.java.name, LinkCardFragment::class.java.name -> PoweredByLinkCardFragment(viewModelFactory, eventBus, stateAnalyticsService, cardLinkingAnalyticsService)
            // This modal takes only card-linking analytics and no view model factory.
            CardSecurityModalFragment::class.java.name -> CardSecurityModalFragment(cardLinkingAnalyticsService)
            // As with card linking, either content feed name produces
            // PoweredByContentFeedFragment.
            PoweredByContentFeedFragment::class.java.name, ContentFeedFragment::class.java.name -> PoweredByContentFeedFragment(viewModelFactory, uiOptions)
            else -> super.instantiate(classLoader, className)
        }
    }
}
