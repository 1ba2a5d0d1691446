/*
 * Builds the fragments the app's navigation asks for, handing each one the dependencies this
 * factory received in its constructor instead of leaving them to the default no-argument route.
 * The fragment manager calls instantiate with a fully qualified class name, and a string match on
 * that name picks which constructor to call and which of the shared services to pass. Names with
 * no matching branch go to the base FragmentFactory. The class is open, so a subclass can override
 * instantiate, handle its own names and call super for the rest.
 */
package com.solsaren.poweredby.core.nav

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModelProvider
import com.solsaren.poweredby.ui.boost.BoostEducationFragment
import com.solsaren.poweredby.ui.brand.interstitials.OfferInterstitialFragment
import com.solsaren.poweredby.ui.brand.restrictions.OfferRestrictionsModalFragment
import com.solsaren.poweredby.ui.cardlinking.LinkCardFragment
import com.solsaren.poweredby.ui.cardlinking.PoweredByLinkCardFragment
import com.solsaren.poweredby.ui.common.modals.ErrorModalFragment
import com.solsaren.poweredby.ui.feed.FeedFragment
import com.solsaren.poweredby.ui.feed.filter.FeedFilterModalFragment
import com.solsaren.poweredby.ui.feed.search.SearchCriteriaFeedFragment
import com.solsaren.poweredby.ui.feed.viewholders.bonus.BonusStateModalFragment
import com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.modal.WelcomeOfferModalFragment
import com.solsaren.poweredby.ui.offers.OffersGoogleMapFragment
import com.solsaren.poweredby.ui.offers.map.OffersMapFragment
import com.solsaren.poweredby.ui.offers.map.PoweredByOffersMapFragment
import com.solsaren.poweredby.ui.onboarding.education.EducationalAlertFragment
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerManagerFactory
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
 * [FragmentFactory] is used by the [androidx.navigation.NavController] to instantiate [Fragment]s.
 */
open class BaseFragmentFactory(
    private val viewModelFactory: ViewModelProvider.Factory,
    private val eventBus: EventBus,
    private val locationUtils: LocationUtils,
    private val feedAnalyticsService: FeedAnalyticsService,
    private val stateAnalyticsService: StateAnalyticsService,
    private val offersAnalyticsService: OffersAnalyticsService,
    private val iGlobalPreferences: IGlobalPreferences,
    private val deepLinkManager: DeepLinkManager,
    private val cardLinkingAnalyticsService: CardLinkingAnalyticsService,
    private val impressionTrackerManagerFactory: ImpressionTrackerManagerFactory,
    private val performanceInspector: PerformanceInspector
) : FragmentFactory() {

    /**
     * The fragment manager calls this both for new fragments and when it recreates them from saved
     * state. Each branch compares against Class.name, so a branch matches only the exact class
     * name the host asked for.
     */
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        return when (className) {
            // The feed is the only fragment here that gets the performance inspector, alongside
            // the view model factory, feed analytics and impression tracking.
            FeedFragment::class.java.name -> FeedFragment(
                viewModelFactory,
                feedAnalyticsService,
                impressionTrackerManagerFactory,
                performanceInspector
            )
            BonusStateModalFragment::class.java.name -> BonusStateModalFragment(feedAnalyticsService)
            // This modal has a no-argument constructor, so its view model factory is set as a
            // property inside also. That happens before the instance is returned, so it is in
            // place before the fragment manager attaches the fragment.
            ErrorModalFragment::class.java.name -> ErrorModalFragment().also { it.viewModelFactory = viewModelFactory }
            BoostEducationFragment::class.java.name -> BoostEducationFragment(viewModelFactory)
            // This branch and the one below pass the same five dependencies in the same order to
            // both map fragments.
            OffersMapFragment::class.java.name -> OffersMapFragment(stateAnalyticsService, eventBus, locationUtils, viewModelFactory, impressionTrackerManagerFactory)
            PoweredByOffersMapFragment::class.java.name -> PoweredByOffersMapFragment(stateAnalyticsService, eventBus, locationUtils, viewModelFactory, impressionTrackerManagerFactory)
            OffersGoogleMapFragment::class.java.name -> OffersGoogleMapFragment(viewModelFactory)
            SearchCriteriaFeedFragment::class.java.name -> SearchCriteriaFeedFragment(viewModelFactory, iGlobalPreferences)
            WelcomeOfferModalFragment::class.java.name -> WelcomeOfferModalFragment(viewModelFactory, impressionTrackerManagerFactory)
            OfferInterstitialFragment::class.java.name -> OfferInterstitialFragment(viewModelFactory)
            OfferRestrictionsModalFragment::class.java.name -> OfferRestrictionsModalFragment(viewModelFactory)
            EducationalAlertFragment::class.java.name -> EducationalAlertFragment(viewModelFactory)
            // LinkCardFragment is served by the powered-by implementation
            LinkCardFragment::class.java.name ->
                PoweredByLinkCardFragment(
                    viewModelFactory,
                    eventBus,
                    stateAnalyticsService,
                    cardLinkingAnalyticsService
                )
            // This branch builds the same fragment type, with the same four arguments, as the
            // LinkCardFragment branch above. Keep the two constructor calls in step when changing
            // either one.
            PoweredByLinkCardFragment::class.java.name ->
                PoweredByLinkCardFragment(
                    viewModelFactory,
                    eventBus,
                    stateAnalyticsService,
                    cardLinkingAnalyticsService
                )
            FeedFilterModalFragment::class.java.name ->
                FeedFilterModalFragment(
                    viewModelFactory
                )
            else -> {
                // The base FragmentFactory loads the class through classLoader and calls its
                // public no-argument constructor. A fragment that only has constructor parameters
                // fails at this point unless it gets its own branch above.
                super.instantiate(classLoader, className)
            }
        }
    }
}
