/*
 * Builds the SDK's whole object graph in a single constructor and exposes the parts that the UI
 * layer needs. Control runs in a fixed order. First comes one shared OkHttp client, with optional
 * certificate pinning and a performance interceptor. Next the CAE analytics stack and the
 * Apollo/GraphQL layer with its session and token preconditions are built over that client, and
 * both feed one thread repository. That repository backs every Redux middleware, and the resulting
 * store is then handed to the view-model factory, fragment factory and deep-link handler. The
 * session precondition callbacks dispatch into `store`, so they depend on `store` having been
 * assigned later in `init`.
 */
package com.solsaren.poweredby

import android.app.Application
import android.content.Context
import androidx.core.content.ContextCompat
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Regions
import com.solsaren.network.PerformanceInterceptor
import com.solsaren.network.PoweredByAuthService
import com.solsaren.network.PoweredBySessionProvider
import com.solsaren.network.apollo.ApolloEndpoint
import com.solsaren.network.apollo.ApolloUtility
import com.solsaren.network.authentication.PoweredByAuthInterceptor
import com.solsaren.network.preconditions.PoweredBySessionPrecondition
import com.solsaren.network.preconditions.PoweredByTokenPrecondition
import com.solsaren.network.threading.RxApolloUtility
import com.solsaren.network.threading.RxPoweredByThreadRepository
import com.solsaren.poweredby.core.nav.FragmentFactoryUtil
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.deeplink.DoshDeepLinkConverter
import com.solsaren.poweredby.location.PoweredByLocationUtils
import com.solsaren.poweredby.ui.PoweredByDeepLinkHandler
import com.solsaren.poweredby.ui.PoweredByUiOptions
import com.solsaren.poweredby.ui.PoweredByViewModelFactory
import com.solsaren.poweredby.ui.WebLinkHandler
import com.solsaren.poweredby.ui.cardlinking.PoweredByCardLinkTranslator
import com.solsaren.poweredby.ui.cards.PoweredByCardsTabTranslator
import com.solsaren.poweredby.ui.common.nav.PoweredByFragmentFactory
import com.solsaren.poweredby.ui.lifecycle.PoweredBySDKLifeCycleTracker
import com.solsaren.poweredby.ui.termsandprivacy.PoweredByTermsAndPrivacyTranslator
import com.solsaren.poweredby.ui.tracking.ImpressionTrackerManagerFactory
import com.google.android.gms.maps.MapsInitializer
import dosh.cae.CAEAnalyticsService
import dosh.cae.CAEBaseInfoProvider
import dosh.cae.CAEDeviceProvider
import dosh.cae.CAEImpressionsTracker
import dosh.cae.CAEProperties
import dosh.cae.CAEProvider
import dosh.cae.analytics.AccountsAnalyticsService
import dosh.cae.analytics.AnalyticsProvidersDAO
import dosh.cae.analytics.AnalyticsService
import dosh.cae.analytics.CardLinkingAnalyticsService
import dosh.cae.analytics.FeedAnalyticsService
import dosh.cae.analytics.GeneralAnalyticsService
import dosh.cae.analytics.LocationAnalyticsService
import dosh.cae.analytics.OffersAnalyticsService
import dosh.cae.analytics.PerformanceAnalyticsService
import dosh.cae.analytics.StateAnalyticsService
import dosh.core.ApplicationId
import dosh.core.DeviceIdRetriever
import dosh.core.GoogleAdIdRetriever
import dosh.core.GraphQLProperties
import dosh.core.PartnerType
import dosh.core.arch.performance.CAEPerformanceDispatcher
import dosh.core.arch.redux.middleware.AccountTransactionMiddleware
import dosh.core.arch.redux.middleware.AnalyticsMiddleware
import dosh.core.arch.redux.middleware.BaseBoostMiddleware
import dosh.core.arch.redux.middleware.CardVaultingMiddleware
import dosh.core.arch.redux.middleware.DelayMiddleware
import dosh.core.arch.redux.middleware.EducationMiddleware
import dosh.core.arch.redux.middleware.FeedMiddleware
import dosh.core.arch.redux.middleware.InitializationMiddleware
import dosh.core.arch.redux.middleware.LinkCardMiddleware
import dosh.core.arch.redux.middleware.LocationMiddleware
import dosh.core.arch.redux.middleware.OffersMiddleware
import dosh.core.arch.redux.middleware.PoweredByAccountsMiddleware
import dosh.core.arch.redux.middleware.PoweredByAuthenticationMiddleware
import dosh.core.arch.redux.middleware.PoweredByBrandMiddleware
import dosh.core.arch.redux.middleware.PoweredByOffersWidgetMiddleware
import dosh.core.arch.redux.translator.PoweredByBoostTranslator
import dosh.core.arch.redux.translator.PoweredByBrandTranslator
import dosh.core.arch.redux.translator.PoweredByDelayTranslator
import dosh.core.arch.redux.translator.PoweredByEducationTranslator
import dosh.core.arch.redux.translator.PoweredByFavoritesTranslator
import dosh.core.arch.redux.translator.PoweredByFeatureTranslator
import dosh.core.arch.redux.translator.PoweredByFeedTranslator
import dosh.core.arch.redux.translator.PoweredByOfferSharingTranslator
import dosh.core.arch.redux.translator.PoweredByOffersTranslator
import dosh.core.arch.redux.translator.PoweredByRootStateTranslator
import dosh.core.arch.redux.translator.PoweredByToastTranslator
import dosh.core.arch.redux.translator.PoweredByTravelTranslator
import dosh.core.arch.ui.utils.CountDownNotifierManager
import dosh.core.arch.utils.AffiliateManager
import dosh.core.arch.utils.GlobalPreferencesImpl
import dosh.core.deeplink.DeepLinkAction
import dosh.core.deeplink.DoshDeepLinkManager
import dosh.core.deeplink.PoweredByDeepLinkActionParserFactory
import dosh.core.deeplink.PoweredByDeepLinkConverterFactory
import dosh.core.extensions.addAPICertificatePinner
import dosh.core.monitors.LifecycleMonitorStore
import dosh.core.performance.PerformanceInspector
import dosh.core.performance.TimePerformanceInspector
import dosh.core.redux.PoweredByAppReducer
import dosh.core.redux.PoweredByReduxBuilder
import dosh.core.redux.action.FeedAction
import dosh.core.redux.action.SessionAction
import dosh.core.redux.appstate.PoweredByAppState
import dosh.core.utils.ApplicationLifeCycleObserver
import dosh.core.utils.ContextUtils
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.rekotlin.StoreType
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PoweredByDependencyProvider(context: Context, partnerType: PartnerType, applicationId: ApplicationId, isCertificatePinningEnabled: Boolean, isCardVaultingEnabled: Boolean) {

    /**
     * Assigned only after the middleware list is built in `init`. The session precondition lambdas
     * read it when they fire, so reaching them before that assignment throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var store: StoreType<PoweredByAppState>
    /**
     * The single thread repository that every repository-backed middleware is built on; it is
     * assigned before any middleware is created.
     */
    internal val repository: RxPoweredByThreadRepository
    internal val caeAnalyticsService: CAEAnalyticsService
    internal val caeProvider: CAEProvider
    internal val caeImpressionsTracker: CAEImpressionsTracker
    internal val defaultOptions: PoweredByUiOptions
    internal val fragmentFactory: PoweredByFragmentFactory
    internal val viewModelFactory: PoweredByViewModelFactory
    internal val deepLinkHandler: PoweredByDeepLinkHandler
    internal val sessionProvider: PoweredBySessionProvider
    internal val sdkLifeCycleTracker: PoweredBySDKLifeCycleTracker
    internal val doshDeepLinkConverter: DoshDeepLinkConverter
    /**
     * Starts with no dispatchers. The same instance goes to the HTTP interceptor, the feed
     * middleware and the fragment factory, and the CAE dispatcher is attached once the CAE
     * provider exists.
     */
    internal val performanceInspector: PerformanceInspector

    /**
     * Builds the capability set that is sent through the auth interceptor. For example, `false`
     * yields {"BUTTON_SDK", "ACTIVATE_V1"}, while `true` adds "CARD_VAULTING" for three entries;
     * being a set, it cannot hold duplicates.
     */
    private fun getClientCapabilities(cardVaultingEnabled: Boolean): Set<String> {
        val clientCapabilities = mutableSetOf(
                "BUTTON_SDK",
                "ACTIVATE_V1"
        )
        if (cardVaultingEnabled) {
            clientCapabilities.add("CARD_VAULTING")
        }
        return clientCapabilities
    }

    /**
     * Called as the last step of `init`, after all SDK objects exist.
     */
    private fun initializeLibs(context: Context) {
        // Initialize maps with the latest renderer.
        MapsInitializer.initialize(context, MapsInitializer.Renderer.LATEST, null)
    }

    /**
     * The order of steps matters: each group takes objects built by the groups above it, and
     * `store` must be assigned before anything dispatches to it or reads it.
     */
    init {
        sessionProvider = PoweredBySessionProvider()
        // `applicationContext` is cast with `as`, so a context whose application context is not an
        // `Application` fails here with `ClassCastException`.
        val app = context.applicationContext as Application
        ContextUtils.setContext(context)

        //configuration objects
        val interceptors = PoweredByConfigurationProvider.getInterceptors(context)
        // The GraphQL and CAE base URLs are both picked from the application id and partner type,
        // and their hosts are reused below for certificate pinning.
        val graphQLProperties = GraphQLProperties(PoweredByConfigurationProvider.getGraphQLBaseUrl(applicationId, partnerType), interceptors)
        val caeProperties = CAEProperties(PoweredByConfigurationProvider.getCAEBaseUrl(applicationId, partnerType))

        //builder for the shared http client
        val httpBuilder = OkHttpClient.Builder()

        // Pinning covers only the GraphQL and CAE hosts, and it has to be added to the builder
        // before `build()` to affect the shared client.
        if (isCertificatePinningEnabled) {
            httpBuilder.addAPICertificatePinner(
                arrayOf(graphQLProperties.getHost(), caeProperties.getHost())
            )
        }

        //performance tracking
        performanceInspector = TimePerformanceInspector(listOf())
        // The interceptor is added before `build()`, so every call made through the shared client,
        // from CAE and from Apollo, passes through it.
        httpBuilder.addInterceptor(PerformanceInterceptor(performanceInspector))
        val okHttpClient = httpBuilder.build()

        //CAE related
        val lifecycleMonitorStore = LifecycleMonitorStore()
        // One `lifecycleMonitorStore` is shared by the base info provider, the CAE provider and
        // the application lifecycle observer, so all three work from the same lifecycle state.
        val baseInfoProvider = CAEBaseInfoProvider(app, lifecycleMonitorStore)
        baseInfoProvider.setApplicationId(applicationId.id)
        // The SDK version reported to CAE is a fixed literal here.
        baseInfoProvider.setSdkVersion("2.8.3")
        val googleAdIdRetriever = GoogleAdIdRetriever()
        // `DeviceIdRetriever` is built from the same context here and again further down when the
        // session device id is filled.
        val caeDeviceProvider = CAEDeviceProvider(context.applicationContext, googleAdIdRetriever, DeviceIdRetriever(context))
        caeProvider = CAEProvider(lifecycleMonitorStore, app, okHttpClient, caeProperties, baseInfoProvider,
                caeDeviceProvider)
        // Every typed analytics service built below reports through this DAO, and its provider
        // list holds only the CAE provider.
        val analyticsProvidersDAO = AnalyticsProvidersDAO(listOf(caeProvider))
        // The performance dispatcher can only be attached here, because it needs
        // `analyticsProvidersDAO`. That DAO needs `caeProvider`, which in turn needs the client
        // already built with the performance interceptor.
        performanceInspector.addDispatcher(CAEPerformanceDispatcher(PerformanceAnalyticsService(analyticsProvidersDAO)))

        //CAE
        caeAnalyticsService = CAEAnalyticsService(caeProvider)
        // The impressions tracker and the analytics service share the one `caeProvider`.
        caeImpressionsTracker = CAEImpressionsTracker(caeProvider)

        //app lifecycle and events
        val appLifeCycleObserver = ApplicationLifeCycleObserver(lifecycleMonitorStore)
        // Registering the observer lets lifecycle events reach the shared `lifecycleMonitorStore`.
        appLifeCycleObserver.register()
        // A fresh `EventBus` instance rather than a global one; the same bus is handed to
        // `ApolloUtility` and to the fragment factory so they talk over it.
        val eventBus = EventBus()

        // The resolved ARGB color becomes lowercase hex without a `#` or padding. For example, an
        // opaque 0xFF2196F3 gives "ff2196f3", while a color whose alpha byte is below 0x10 gives
        // fewer than eight characters.
        val primaryColor = ContextCompat.getColor(context, R.color.dosh_core_primary)
        val hexColor = Integer.toHexString(primaryColor)
        // The same auth interceptor instance goes to the Apollo endpoint and to both
        // preconditions, so they work through one interceptor.
        val authInterceptor = PoweredByAuthInterceptor(hexColor, googleAdIdRetriever, getClientCapabilities(isCardVaultingEnabled), caeAnalyticsService)

        // The session provider gets the app id here and the device id after the repository is
        // built.
        sessionProvider.setAppId(applicationId.id)

        val apolloEndpoint = ApolloEndpoint(
            client = okHttpClient,
            interceptor = authInterceptor,
            graphQLProperties = graphQLProperties,
            partnerType = partnerType
        )

        val apolloUtility = ApolloUtility(apolloEndpoint, caeAnalyticsService, eventBus)
        // The card-vaulting flag reaches the deep-link action parser as well as the capability
        // set, so the same flag is applied in both places.
        val deepLinkManager = DoshDeepLinkManager(PoweredByDeepLinkConverterFactory(), PoweredByDeepLinkActionParserFactory(isCardVaultingEnabled))
        doshDeepLinkConverter = DoshDeepLinkConverter(deepLinkManager)
        val rxApolloUtility = RxApolloUtility(apolloUtility, deepLinkManager)
        // On success the fetched configuration is dispatched as `UserConfigurationFetched`, and on
        // error `UserConfigurationError` is dispatched. Both lambdas go through `store`.
        val sessionPreconditions = PoweredBySessionPrecondition(
            sessionProvider,
            authInterceptor,
            onSuccess = { response -> store.dispatch(SessionAction.UserConfigurationFetched(response)) },
            onError = { store.dispatch(SessionAction.UserConfigurationError) }
        )

        val tokenPrecondition = PoweredByTokenPrecondition(
            sessionProvider,
            authInterceptor,
            caeAnalyticsService
        )

        // Results are delivered on the Android main-thread scheduler, and the repository bundles
        // both preconditions, the CAE objects and the deep-link manager.
        repository = PoweredByConfigurationProvider.getThreadRepository(rxApolloUtility, apolloUtility, AndroidSchedulers.mainThread(),
                sessionPreconditions, caeProvider, caeImpressionsTracker, tokenPrecondition, deepLinkManager)

        // populate the device id
        sessionProvider.setDeviceId(DeviceIdRetriever(context).id)

        // This credentials provider is used only through `authService`, which reaches the store
        // solely via the accounts middleware.
        val credentialsProvider = CognitoCachingCredentialsProvider(context, "properties.identityPool", Regions.DEFAULT_REGION)
        credentialsProvider.sessionDuration = 259200
        //analytics
        val feedAnalyticsService = FeedAnalyticsService(analyticsProvidersDAO)
        val offersAnalyticsService = OffersAnalyticsService(analyticsProvidersDAO)
        val stateAnalyticsService = StateAnalyticsService(analyticsProvidersDAO)
        val cardLinkAnalyticsService = CardLinkingAnalyticsService(analyticsProvidersDAO)
        val accountsAnalyticsService = AccountsAnalyticsService(analyticsProvidersDAO)
        val caeAnalyticsService = CAEAnalyticsService(caeProvider)
        val authService = PoweredByAuthService(credentialsProvider, caeAnalyticsService)

        val generalAnalyticsService = GeneralAnalyticsService(analyticsProvidersDAO)

        // init preferences
        val preferences = GlobalPreferencesImpl(context)
        val affiliateManager = AffiliateManager(preferences)

        //reducer and translators
        val appReducer = PoweredByAppReducer()
        val feedTranslator = PoweredByFeedTranslator()
        val appStateTranslator = PoweredByRootStateTranslator()
        val brandTranslator = PoweredByBrandTranslator()
        val featureTranslator = PoweredByFeatureTranslator()
        val offersTranslator = PoweredByOffersTranslator()
        val educationTranslator = PoweredByEducationTranslator()
        val timerUtil = CountDownNotifierManager()
        val locationUtils = PoweredByLocationUtils()
        val boostTranslator = PoweredByBoostTranslator()

        // The location analytics service wraps a generic `AnalyticsService` over the same DAO,
        // unlike the other services, which take the DAO directly.
        val locationMiddleware = LocationMiddleware(LocationAnalyticsService(AnalyticsService(analyticsProvidersDAO)), repository)
        val accountTransactionMiddleware = AccountTransactionMiddleware(repository, caeProvider)
        // The feed middleware also receives the performance inspector, so feed work is timed
        // through the same inspector that times HTTP calls.
        val feedMiddleware = FeedMiddleware(repository, feedAnalyticsService, timerUtil, offersAnalyticsService, feedTranslator, appStateTranslator, featureTranslator, performanceInspector)
        val analyticsMiddleware = AnalyticsMiddleware(repository, caeAnalyticsService, preferences, brandTranslator, app)

        val favoritesTranslator = PoweredByFavoritesTranslator()
        val cardsTabTranslator = PoweredByCardsTabTranslator()
        val linkCardTranslator = PoweredByCardLinkTranslator()
        val termsAndPrivacyTranslator = PoweredByTermsAndPrivacyTranslator()
        val travelTranslator = PoweredByTravelTranslator()
        val offerSharingTranslator = PoweredByOfferSharingTranslator()
        val toastTranslator = PoweredByToastTranslator()

        // redux middleware
        val brandPoweredByMiddleware = PoweredByBrandMiddleware(preferences)
        val offersPoweredByMiddleware = OffersMiddleware(repository, offersTranslator)
        // The authentication middleware receives its own `GlobalPreferencesImpl` built from the
        // same context, not the `preferences` instance used elsewhere.
        val authenticationMiddleware = PoweredByAuthenticationMiddleware(repository, GlobalPreferencesImpl(context), featureTranslator, appStateTranslator)
        val initializationMiddleware = InitializationMiddleware(repository)
        val educationalMiddleware = EducationMiddleware(repository, appStateTranslator)
        val cardVaultingMiddleware = CardVaultingMiddleware(repository)
        val offersWidgetMiddleware = PoweredByOffersWidgetMiddleware(repository)
        val accountsMiddleware = PoweredByAccountsMiddleware(repository, accountsAnalyticsService, authService)
        val linkCardMiddleware = LinkCardMiddleware(repository, cardLinkAnalyticsService, affiliateManager, linkCardTranslator)
        val baseBoostMiddleware = BaseBoostMiddleware(repository, app)
        // The delay middleware runs its waits on the computation scheduler and delivers results on
        // the main thread; it is the only middleware that does not take the repository.
        val delayMiddleware = DelayMiddleware(Schedulers.computation(), AndroidSchedulers.mainThread(), PoweredByDelayTranslator())

        // The list is passed to the builder in this order, so reordering it changes the order in
        // which the builder receives the middleware.
        val middleware = listOf(
                brandPoweredByMiddleware,
                feedMiddleware,
                authenticationMiddleware,
                offersPoweredByMiddleware,
                locationMiddleware,
                analyticsMiddleware,
                accountTransactionMiddleware,
                initializationMiddleware,
                educationalMiddleware,
                cardVaultingMiddleware,
                offersWidgetMiddleware,
                accountsMiddleware,
                linkCardMiddleware,
                baseBoostMiddleware,
                delayMiddleware
        )
        // The store starts from a default `PoweredByAppState()` and is assigned here, after the
        // point where the precondition lambdas captured `store`.
        store = PoweredByReduxBuilder.build(appReducer, PoweredByAppState(), middleware)

        // Dispatched right after the store is built, so the pinning flag for the main feed is
        // already in state before any view model or fragment is created.
        store.dispatch(FeedAction.UpdateCertificatePinningEnabled(DeepLinkAction.FeedNavigation.MAIN_FEED, isCertificatePinningEnabled))

        // `feedViewModelUtil` and `offersViewModelUtil` are passed as `null`, while every
        // translator instance is the same one handed to the middleware above.
        viewModelFactory = PoweredByViewModelFactory(
            app,
            store = store,
            locationUtils = locationUtils,
            feedViewModelUtil = null,
            offersViewModelUtil = null,
            feedTranslator = feedTranslator,
            brandTranslator = brandTranslator,
            offersTranslator = offersTranslator,
            featureTranslator = featureTranslator,
            rootStateTranslator = appStateTranslator,
            feedAnalyticsService = feedAnalyticsService,
            offersAnalyticsService = offersAnalyticsService,
            globalPreferences = preferences,
            caeImpressionsTracker = caeImpressionsTracker,
            caeAnalyticsService = caeAnalyticsService,
            deepLinkManager = deepLinkManager,
            educationTranslator = educationTranslator,
            brandFavoriteTranslator = favoritesTranslator,
            cardsTabTranslator = cardsTabTranslator,
            cardLinkingAnalyticsService = cardLinkAnalyticsService,
            linkCardTranslator = linkCardTranslator,
            boostTranslator = boostTranslator,
            termsAndPrivacyTranslator = termsAndPrivacyTranslator,
            travelTranslator = travelTranslator,
            offerSharingTranslator = offerSharingTranslator,
            toastTranslator = toastTranslator
        )
        // The default feed title comes from a string resource, and the same options object is
        // passed to the fragment factory.
        defaultOptions = PoweredByUiOptions(context.getString(R.string.dosh_default_feed_title))

        val trackingManager = ImpressionTrackerManagerFactory(
            caeImpressionsTracker,
            caeProvider
        )

        // The fragment factory shares the view-model factory, the event bus, the performance
        // inspector and the impression tracking factory built above.
        fragmentFactory = PoweredByFragmentFactory(viewModelFactory, eventBus, locationUtils, feedAnalyticsService, stateAnalyticsService, offersAnalyticsService, preferences, deepLinkManager, defaultOptions, cardLinkAnalyticsService, accountsAnalyticsService, trackingManager, performanceInspector)
        // This writes a static slot, so every `PoweredByDependencyProvider` that gets built
        // replaces the factory seen through `FragmentFactoryUtil`.
        FragmentFactoryUtil.fragmentFactory = fragmentFactory

        val webLinkHandler = WebLinkHandler(context, generalAnalyticsService)
        // The callbacks use safe calls, so when `PoweredByDosh.getInstance()` or
        // `Voyage.getInstance()` returns null, dismissing or navigating does nothing. Web links go
        // through `webLinkHandler`, which logs through the general analytics service.
        deepLinkHandler = PoweredByDeepLinkHandler(
            store,
            onActivityFinishCallback = { PoweredByDosh.getInstance()?.dismissDoshRewards(context) },
            onOpenWebLinkCallback = { url -> webLinkHandler.open(url) },
            onDestinationDetermined = { destination -> Voyage.getInstance()?.setSailTo(destination) }
        )
        // The lifecycle tracker receives the `caeAnalyticsService` local built further up, the
        // same instance passed to the view-model factory.
        sdkLifeCycleTracker = PoweredBySDKLifeCycleTracker(app, caeAnalyticsService)

        // The map renderer is initialized only after every other dependency in `init` is in place.
        initializeLibs(context)
    }
}
