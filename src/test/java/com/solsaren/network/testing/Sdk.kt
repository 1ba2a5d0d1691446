package com.solsaren.network.testing

import android.app.Application
import android.os.Looper
import androidx.core.content.ContextCompat
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Regions
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
import com.solsaren.poweredby.PoweredByConfigurationProvider
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.cardlinking.PoweredByCardLinkTranslator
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
import dosh.cae.analytics.LocationAnalyticsService
import dosh.cae.analytics.OffersAnalyticsService
import dosh.cae.analytics.PerformanceAnalyticsService
import dosh.core.ApplicationId
import dosh.core.DeviceIdRetriever
import dosh.core.GoogleAdIdRetriever
import dosh.core.GraphQLProperties
import dosh.core.PartnerType
import dosh.core.SDKUrlFactory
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
import dosh.core.arch.redux.translator.PoweredByBrandTranslator
import dosh.core.arch.redux.translator.PoweredByDelayTranslator
import dosh.core.arch.redux.translator.PoweredByFeatureTranslator
import dosh.core.arch.redux.translator.PoweredByFeedTranslator
import dosh.core.arch.redux.translator.PoweredByOffersTranslator
import dosh.core.arch.redux.translator.PoweredByRootStateTranslator
import dosh.core.arch.ui.utils.CountDownNotifierManager
import dosh.core.arch.utils.AffiliateManager
import dosh.core.arch.utils.GlobalPreferencesImpl
import dosh.core.deeplink.DoshDeepLinkManager
import dosh.core.deeplink.PoweredByDeepLinkActionParserFactory
import dosh.core.deeplink.PoweredByDeepLinkConverterFactory
import dosh.core.monitors.LifecycleMonitorStore
import dosh.core.performance.TimePerformanceInspector
import dosh.core.redux.PoweredByAppReducer
import dosh.core.redux.PoweredByReduxBuilder
import dosh.core.redux.action.SessionAction
import dosh.core.redux.appstate.PoweredByAppState
import dosh.core.utils.ContextUtils
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.rekotlin.StoreType
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import stubs.server.RewardsServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The library's graph as PoweredByDependencyProvider builds it (network, analytics, the store with its
 * middlewares), pointed at [server], for tests that can't go through PoweredByDosh.initialize yet.
 */
class Sdk(val server: RewardsServer) {
    private val app: Application = RuntimeEnvironment.getApplication()
    val sessionProvider = PoweredBySessionProvider()
    val caeProvider: CAEProvider
    val caeImpressionsTracker: CAEImpressionsTracker
    val repository: RxPoweredByThreadRepository
    lateinit var store: StoreType<PoweredByAppState>

    init {
        System.setProperty(SDKUrlFactory.SERVER_URL_PROPERTY, server.url)
        val applicationId = ApplicationId.create("test-app")!!
        ContextUtils.setContext(app)
        val graphQLProperties = GraphQLProperties(PoweredByConfigurationProvider.getGraphQLBaseUrl(applicationId, PartnerType.DOSH),
            PoweredByConfigurationProvider.getInterceptors(app))
        val caeProperties = CAEProperties(PoweredByConfigurationProvider.getCAEBaseUrl(applicationId, PartnerType.DOSH))
        val performanceInspector = TimePerformanceInspector(listOf())
        val okHttpClient = OkHttpClient.Builder().addInterceptor(PerformanceInterceptor(performanceInspector)).build()
        val lifecycleMonitorStore = LifecycleMonitorStore()
        val baseInfoProvider = CAEBaseInfoProvider(app, lifecycleMonitorStore).apply { setApplicationId(applicationId.id); setSdkVersion("2.8.3") }
        val googleAdIdRetriever = GoogleAdIdRetriever()
        caeProvider = CAEProvider(lifecycleMonitorStore, app, okHttpClient, caeProperties, baseInfoProvider,
            CAEDeviceProvider(app, googleAdIdRetriever, DeviceIdRetriever(app)))
        val analyticsProvidersDAO = AnalyticsProvidersDAO(listOf(caeProvider))
        performanceInspector.addDispatcher(CAEPerformanceDispatcher(PerformanceAnalyticsService(analyticsProvidersDAO)))
        val caeAnalyticsService = CAEAnalyticsService(caeProvider)
        caeImpressionsTracker = CAEImpressionsTracker(caeProvider)
        val authInterceptor = PoweredByAuthInterceptor(Integer.toHexString(ContextCompat.getColor(app, R.color.dosh_core_primary)),
            googleAdIdRetriever, setOf("BUTTON_SDK", "ACTIVATE_V1", "CARD_VAULTING"), caeAnalyticsService)
        sessionProvider.setAppId(applicationId.id)
        val apolloUtility = ApolloUtility(ApolloEndpoint(okHttpClient, authInterceptor, graphQLProperties, PartnerType.DOSH), caeAnalyticsService, EventBus())
        val deepLinkManager = DoshDeepLinkManager(PoweredByDeepLinkConverterFactory(), PoweredByDeepLinkActionParserFactory(true))
        val sessionPreconditions = PoweredBySessionPrecondition(sessionProvider, authInterceptor,
            onSuccess = { store.dispatch(SessionAction.UserConfigurationFetched(it)) }, onError = { store.dispatch(SessionAction.UserConfigurationError) })
        repository = PoweredByConfigurationProvider.getThreadRepository(RxApolloUtility(apolloUtility, deepLinkManager), apolloUtility,
            AndroidSchedulers.mainThread(), sessionPreconditions, caeProvider, caeImpressionsTracker,
            PoweredByTokenPrecondition(sessionProvider, authInterceptor, caeAnalyticsService), deepLinkManager)
        sessionProvider.setDeviceId(DeviceIdRetriever(app).id)
        val authService = PoweredByAuthService(CognitoCachingCredentialsProvider(app, "properties.identityPool", Regions.DEFAULT_REGION), caeAnalyticsService)
        val offersAnalyticsService = OffersAnalyticsService(analyticsProvidersDAO)
        val preferences = GlobalPreferencesImpl(app)
        val feedTranslator = PoweredByFeedTranslator()
        val appStateTranslator = PoweredByRootStateTranslator()
        val featureTranslator = PoweredByFeatureTranslator()
        val middleware = listOf(
            PoweredByBrandMiddleware(preferences),
            FeedMiddleware(repository, FeedAnalyticsService(analyticsProvidersDAO), CountDownNotifierManager(), offersAnalyticsService,
                feedTranslator, appStateTranslator, featureTranslator, performanceInspector),
            PoweredByAuthenticationMiddleware(repository, GlobalPreferencesImpl(app), featureTranslator, appStateTranslator),
            OffersMiddleware(repository, PoweredByOffersTranslator()),
            LocationMiddleware(LocationAnalyticsService(AnalyticsService(analyticsProvidersDAO)), repository),
            AnalyticsMiddleware(repository, caeAnalyticsService, preferences, PoweredByBrandTranslator(), app),
            AccountTransactionMiddleware(repository, caeProvider),
            InitializationMiddleware(repository),
            EducationMiddleware(repository, appStateTranslator),
            CardVaultingMiddleware(repository),
            PoweredByOffersWidgetMiddleware(repository),
            PoweredByAccountsMiddleware(repository, AccountsAnalyticsService(analyticsProvidersDAO), authService),
            LinkCardMiddleware(repository, CardLinkingAnalyticsService(analyticsProvidersDAO), AffiliateManager(preferences), PoweredByCardLinkTranslator()),
            BaseBoostMiddleware(repository, app),
            DelayMiddleware(Schedulers.computation(), AndroidSchedulers.mainThread(), PoweredByDelayTranslator())
        )
        store = PoweredByReduxBuilder.build(PoweredByAppReducer(), PoweredByAppState(), middleware)
    }

    /** What PoweredByDosh.authorize does with the host's token creator. */
    fun authorize(creator: (((String?) -> Unit) -> Unit)?) {
        repository.tokenPrecondition.sessionTokenFetcher = creator
        sessionProvider.clearSession()
        store.dispatch(SessionAction.UserCleared)
        store.dispatch(SessionAction.SessionTokenFetcherUpdated)
    }

    /** A token creator as a partner app has it: asks the partner backend (the server) for the user's token. */
    fun tokenCreator(user: String = "user-1", ttlSeconds: Long = 3600, asked: MutableList<String>? = null): ((String?) -> Unit) -> Unit = { callback ->
        Thread { callback(issueToken(user, ttlSeconds).also { asked?.add(it) }) }.start()
    }

    fun issueToken(user: String, ttlSeconds: Long): String =
        post("/partner/session-token?user=$user&ttl=$ttlSeconds").asJsonObject["token"].asString

    /** The analytics events the server recorded. */
    fun events(): List<JsonObject> = (get("/cae/events") as JsonArray).map { it.asJsonObject }

    private fun post(path: String) = request(path, "POST")

    private fun get(path: String) = request(path, "GET")

    private fun request(path: String, method: String) = (URL(server.url + path).openConnection() as HttpURLConnection).run {
        requestMethod = method
        try { JsonParser.parseString(inputStream.use { String(it.readBytes()) }) } finally { disconnect() }
    }

    companion object {
        /** Runs the main looper while background work goes on, until [done] holds or [timeoutMs] passes; returns [done]. */
        fun settle(timeoutMs: Long = 15_000, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                if (done()) return true
                Thread.sleep(20)
            }
            return done()
        }
    }
}
