/*
 * Builds the feature's view models on demand for ViewModelProvider. Each one gets the shared
 * PoweredByAppState store plus whichever translators, analytics services, schedulers and helpers
 * its constructor takes. All dependencies arrive once through the constructor and are held for the
 * factory's lifetime, so every view model it creates shares the same store and collaborator
 * instances. Control flows from ViewModelProvider into create, which matches the requested class
 * exactly and calls the matching constructor with positional arguments. Supporting another view
 * model means adding a branch in create, plus a constructor dependency if it needs one not already
 * held.
 */
package com.solsaren.poweredby.ui

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.solsaren.poweredby.ui.boost.BoostEducationViewModel
import com.solsaren.poweredby.ui.brand.interstitials.OfferInterstitialViewModel
import com.solsaren.poweredby.ui.common.modals.ErrorModalViewModel
import com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.modal.WelcomeOfferViewModel
import com.solsaren.poweredby.ui.offers.selection.OfferSelectionViewModel
import com.solsaren.poweredby.ui.brand.restrictions.OfferRestrictionsViewModel
import com.solsaren.poweredby.ui.cardlinking.LinkCardViewModel
import com.solsaren.poweredby.ui.cardlinking.PoweredByCardLinkTranslator
import com.solsaren.poweredby.ui.cards.CardsTabViewModel
import com.solsaren.poweredby.ui.cards.PoweredByCardsTabTranslator
import com.solsaren.poweredby.ui.common.nav.PoweredbyLinkCardViewModel
import com.solsaren.poweredby.ui.favorites.FavoritesViewModel
import com.solsaren.poweredby.ui.feed.FeedViewModel
import com.solsaren.poweredby.ui.feed.FeedViewModelUtil
import com.solsaren.poweredby.ui.feed.contentfeed.ContentFeedViewModel
import com.solsaren.poweredby.ui.feed.filter.FeedFilterViewModel
import com.solsaren.poweredby.ui.feed.search.SearchCriteriaFeedViewModel
import com.solsaren.poweredby.ui.feed.share.OfferSharingViewModel
import com.solsaren.poweredby.ui.offers.OffersViewModel
import com.solsaren.poweredby.ui.offers.OffersViewModelUtil
import com.solsaren.poweredby.ui.onboarding.education.EducationalAlertViewModel
import com.solsaren.poweredby.ui.programeducation.ProgramEducationViewModel
import com.solsaren.poweredby.ui.termsandprivacy.PoweredByTermsAndPrivacyTranslator
import com.solsaren.poweredby.ui.termsandprivacy.TermsAndPrivacyViewModel
import com.solsaren.poweredby.ui.toast.ToastViewModel
import com.solsaren.poweredby.ui.widget.OffersWidgetViewModel

import dosh.cae.CAEAnalyticsService
import dosh.cae.CAEImpressionsTracker
import dosh.cae.analytics.CardLinkingAnalyticsService
import dosh.cae.analytics.FeedAnalyticsService
import dosh.cae.analytics.OffersAnalyticsService
import dosh.core.arch.redux.translator.BoostTranslator
import dosh.core.arch.redux.translator.BrandFavoritesTranslator
import dosh.core.arch.redux.translator.BrandTranslator
import dosh.core.arch.redux.translator.EducationTranslator
import dosh.core.arch.redux.translator.FeatureTranslator
import dosh.core.arch.redux.translator.FeedTranslator
import dosh.core.arch.redux.translator.OfferSharingTranslator
import dosh.core.arch.redux.translator.OffersTranslator
import dosh.core.arch.redux.translator.RootStateTranslator
import dosh.core.arch.redux.translator.ToastTranslator
import dosh.core.arch.redux.translator.TravelTranslator
import dosh.core.arch.utils.IGlobalPreferences
import dosh.core.arch.utils.LocationUtils
import dosh.core.deeplink.DeepLinkManager
import dosh.core.redux.appstate.PoweredByAppState

import org.rekotlin.StoreType

import rx.Scheduler
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * PoweredByViewModelFactory is meant to handle the injection of the [PoweredByAppState] reduxStore into the viewmodels
 * this is a library module that utilizes viewmodels shared with consumer based implementations.
 * Adding new ViewModels requires custom wiring of ViewModel to Redux
 */
class PoweredByViewModelFactory(private val application: Application,
                                private val computationScheduler: Scheduler = Schedulers.computation(),
                                private val mainScheduler: Scheduler = AndroidSchedulers.mainThread(),
                                private val store: StoreType<PoweredByAppState>,
                                private val locationUtils: LocationUtils,
                                private val feedViewModelUtil: FeedViewModelUtil?,
                                private val offersViewModelUtil: OffersViewModelUtil?,
                                private val feedTranslator : FeedTranslator,
                                private val brandTranslator: BrandTranslator,
                                private val offersTranslator: OffersTranslator,
                                private val featureTranslator : FeatureTranslator,
                                private val rootStateTranslator: RootStateTranslator,
                                private val feedAnalyticsService: FeedAnalyticsService,
                                private val offersAnalyticsService: OffersAnalyticsService,
                                private val globalPreferences: IGlobalPreferences,
                                private val caeImpressionsTracker: CAEImpressionsTracker,
                                private val caeAnalyticsService: CAEAnalyticsService,
                                private val deepLinkManager: DeepLinkManager,
                                private val educationTranslator: EducationTranslator,
                                private val brandFavoriteTranslator: BrandFavoritesTranslator,
                                private val cardsTabTranslator: PoweredByCardsTabTranslator,
                                private val cardLinkingAnalyticsService: CardLinkingAnalyticsService,
                                private val linkCardTranslator: PoweredByCardLinkTranslator,
                                private val boostTranslator : BoostTranslator,
                                private val termsAndPrivacyTranslator: PoweredByTermsAndPrivacyTranslator,
                                private val travelTranslator : TravelTranslator,
                                private val offerSharingTranslator: OfferSharingTranslator,
                                private val toastTranslator: ToastTranslator
                                ) : ViewModelProvider.Factory {

    // The when compares Class objects with equals, so only the exact listed classes match; a
    // subclass, superclass or interface falls through to else and throws IllegalArgumentException.
    // Because T is erased, the trailing as T is not checked here, so a branch returning a
    // mismatched type would only fail at the caller's assignment. Each call builds a fresh
    // instance; ViewModelProvider is what caches it per owner and key.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =

        when (modelClass) {
            // This is the only branch that receives both schedulers. feedViewModelUtil is passed
            // even when null, so FeedViewModel must handle a missing util.
            FeedViewModel::class.java ->
                FeedViewModel(application, computationScheduler, mainScheduler,
                                    store,
                                    locationUtils, feedViewModelUtil,
                                    feedTranslator, featureTranslator, rootStateTranslator, offersAnalyticsService, feedAnalyticsService, deepLinkManager, globalPreferences, boostTranslator)
            // Takes store first, unlike FeedViewModel, and arguments are positional, so the order
            // must follow each constructor. It gets only the computation scheduler and the
            // possibly null offersViewModelUtil.
            OffersViewModel::class.java ->
                OffersViewModel(store, application, globalPreferences, caeImpressionsTracker, offersAnalyticsService, offersViewModelUtil, offersTranslator, feedTranslator, computationScheduler)
            // Shares locationUtils with FeedViewModel and uses both the offers and feed
            // translators.
            SearchCriteriaFeedViewModel::class.java ->
                SearchCriteriaFeedViewModel(application, store, offersTranslator, locationUtils, feedTranslator, offersAnalyticsService)
            // Needs only the application and store; no translator is injected.
            TransactionViewModel::class.java ->
                TransactionViewModel(application, store)
            // Gets the brand translator plus preferences and offers analytics.
            OfferInterstitialViewModel::class.java ->
                OfferInterstitialViewModel(application, store, brandTranslator, globalPreferences, offersAnalyticsService)
            // Receives no Application, only the store and the root state translator.
            ConsumerConfigurationViewModel::class.java ->
                ConsumerConfigurationViewModel(store, rootStateTranslator)
            // Takes the same four dependencies in the same order as ProgramEducationViewModel
            // below.
            EducationalAlertViewModel::class.java ->
                EducationalAlertViewModel(application, store, educationTranslator, caeAnalyticsService)
            // Wired identically to EducationalAlertViewModel, so both read education state through
            // the same translator instance.
            ProgramEducationViewModel::class.java ->
                ProgramEducationViewModel(application, store, educationTranslator, caeAnalyticsService)
            // Needs both brand translators and the feed translator; store comes before application
            // here.
            FavoritesViewModel::class.java ->
                FavoritesViewModel(store, application, brandTranslator, brandFavoriteTranslator, feedTranslator)
            // Uses the module's own cards tab translator rather than a core translator.
            CardsTabViewModel::class.java ->
                CardsTabViewModel(application, store, cardsTabTranslator)
            // A request for LinkCardViewModel is answered with a PoweredbyLinkCardViewModel
            // instance. A request keyed by PoweredbyLinkCardViewModel itself matches no branch and
            // throws.
            LinkCardViewModel::class.java ->
                PoweredbyLinkCardViewModel(application, store, globalPreferences, cardLinkingAnalyticsService, caeAnalyticsService, featureTranslator, linkCardTranslator, travelTranslator)
            // Gets only the store and the module's terms-and-privacy translator; no Application.
            TermsAndPrivacyViewModel::class.java ->
                TermsAndPrivacyViewModel(store, termsAndPrivacyTranslator)
            // Only the CAE analytics service is added beyond the application and store.
            OffersWidgetViewModel::class.java ->
                OffersWidgetViewModel(application, store, caeAnalyticsService)
            // Reads the content feed through the same feed and root state translators the main
            // feed uses.
            ContentFeedViewModel::class.java ->
                ContentFeedViewModel(store, feedTranslator, feedAnalyticsService, rootStateTranslator)
            // Gets the store plus the sharing translator.
            OfferSharingViewModel::class.java ->
                OfferSharingViewModel(store, offerSharingTranslator)
            // Takes the store alone; no other dependency is passed.
            OfferRestrictionsViewModel::class.java->
                OfferRestrictionsViewModel(store)
            // Gets the store plus the toast translator.
            ToastViewModel::class.java->
                ToastViewModel(store, toastTranslator)
            // Gets feed analytics but no translator.
            FeedFilterViewModel::class.java ->
                FeedFilterViewModel(store, feedAnalyticsService)
            // Receives the offers and feature translators, the same instances other branches get.
            OfferSelectionViewModel::class.java ->
                OfferSelectionViewModel(application, store, offersTranslator, featureTranslator)
            // This is the only branch besides FeedViewModel that receives deepLinkManager.
            WelcomeOfferViewModel::class.java ->
                WelcomeOfferViewModel(application, store, feedTranslator, deepLinkManager)
            // Takes store before application.
            ErrorModalViewModel::class.java ->
                ErrorModalViewModel(store, application)
            // Takes the store alone; any class not listed above reaches else and throws.
            BoostEducationViewModel::class.java ->
                BoostEducationViewModel(store)
            else ->
                throw IllegalArgumentException("ViewModel Not Found")
        } as T

}
