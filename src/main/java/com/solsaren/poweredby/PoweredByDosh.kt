/*
 * Public entry point of the SDK. The companion's `initialize` validates the app identifier, builds
 * a `PoweredByDependencyProvider` and keeps one `PoweredByDosh` as the shared `instance`, so it
 * must run before anything else. Property setters and `authorize` turn host input into actions
 * dispatched on the dependency store. `showDoshRewards`, `handleDeepLink` and
 * `presentIntegrationChecklist` start screens. Push messages whose data carries a JSON string
 * under `DOSH_PUSH_PAYLOAD` are parsed with the companion `gson` and forwarded to
 * `DoshPushActivity`.
 */
package com.solsaren.poweredby

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.appcompat.app.AppCompatActivity
import com.solsaren.cardvaulting.DoshCardVaulting
import com.solsaren.poweredby.core.image.DoshImageProcessorWrapper
import com.solsaren.poweredby.core.image.GlideImageProcessWrapper
import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.gson.ImageDeserializer
import com.solsaren.poweredby.location.model.LocationMapper
import com.solsaren.poweredby.model.push.DoshPushPayload
import com.solsaren.poweredby.ui.DoshPushActivity
import com.solsaren.poweredby.ui.FinishFeedBroadcastReceiver
import com.solsaren.poweredby.ui.LandingScreen
import com.solsaren.poweredby.ui.PoweredByChecklistActivity
import com.solsaren.poweredby.ui.PoweredByFeedActivity
import com.solsaren.poweredby.ui.PoweredByUiOptions
import com.solsaren.poweredby.ui.programeducation.ProgramEducationFragment
import com.solsaren.poweredby.ui.widget.DoshOffersWidgetConfiguration
import com.solsaren.poweredby.ui.widget.toInternalConfig
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import dosh.core.ApplicationId
import dosh.core.PartnerType
import dosh.core.SupportedCallbacksManager
import dosh.core.arch.redux.action.PoweredByOffersWidgetAction
import dosh.core.deeplink.DeepLinkAction
import dosh.core.error.DoshErrorListener
import dosh.core.error.DoshErrorManager
import dosh.core.log.DoshLogger
import dosh.core.log.DoshLoggerDefinition
import dosh.core.model.Image
import dosh.core.performance.PerformanceEvent
import dosh.core.redux.action.AccountSummaryAction
import dosh.core.redux.action.ConsumerConfigurationAction
import dosh.core.redux.action.CoreLocationAction
import dosh.core.redux.action.FeedAction
import dosh.core.redux.action.SessionAction

/**
 * The host receives a callback and calls it with the session token, or with null; the whole
 * function type is nullable so that no token source can be set.
 */
typealias SessionTokenCreator = (((String?) -> Unit) -> Unit)?

class PoweredByDosh(internal val dependencies: PoweredByDependencyProvider) {

    // accessors
    var userProfileImage: String? = null
    var userDisplayName: String? = null
    // A non-null location is mapped and dispatched through `dispatchFunction`; setting null only
    // clears the stored field and sends no action.
    var userLocation: Location? = null
        set(value) {
            value?.let {
                val doshLocation = LocationMapper.locationFrom(it)
                dependencies.store.dispatchFunction(CoreLocationAction.LocationUpdated(doshLocation))
            }
            field = value
        }

    var rewardsProgramName: String? = null
        set(value) {
            field = value
            // The value is stored first and then dispatched, null included, so the store can be
            // told to clear the name.
            dependencies.store.dispatch(ConsumerConfigurationAction.UpdateRewardsProgramName(value))
        }

    var rewardsSummaryInfo: String? = null
        set(value) {
            field = value
            dependencies.store.dispatch(ConsumerConfigurationAction.UpdateRewardsSummaryInfo(value))
        }

    var errorListener: DoshErrorListener? = null
        set(value) {
            field = value
            // The listener is handed to the global `DoshErrorManager`, so the most recent
            // assignment replaces any listener set earlier.
            DoshErrorManager.setListener(value)
        }

    // Functions
    fun presentWidgetAlert(configuration: DoshOffersWidgetConfiguration, activity: AppCompatActivity) {
        // The same id derived from the internal config is used for both the analytics event and
        // the fragment.
        val alertId = configuration.toInternalConfig().id

        ProgramEducationFragment.newInstance(alertId, configuration.enterAnimationId, configuration.exitAnimationId).apply {
            // The presentation is tracked inside `apply`, just before `show` attaches the fragment
            // to the activity's fragment manager.
            dependencies.caeAnalyticsService.trackSdkWidgetAlertPresented(alertId)
            show(activity.supportFragmentManager, "DoshProgramEducationFragment")
        }
    }

    fun loadWidget(configuration: DoshOffersWidgetConfiguration) {
        // A missing token fetcher is only logged; the fetch below is still dispatched.
        if (dependencies.repository.tokenPrecondition.sessionTokenFetcher == null) {
            DoshLogger.e("Call PoweredByDosh.authorize before preloading widget")
        }

        // An invalid configuration is skipped without any log or error.
        if (configuration.isInvalid.not()) {
            val internalConfig = configuration.toInternalConfig()
            dependencies.store.dispatch(PoweredByOffersWidgetAction.FetchOffersWidget(internalConfig.id, false))
        }
    }

    // Companion
    companion object {
        const val DOSH_PUSH_PAYLOAD = "poweredByDosh"
        private const val PINNING_CERTIFICATE_KEY = "dosh-enable-certificate-pinning"
        /**
         * The JVM name lets Java callers use `instance()` and keeps the property getter from
         * clashing with the explicit `getInstance()` below; only `initialize` can set the value.
         */
        @get:JvmName("instance")
        var instance: PoweredByDosh? = null
            private set
        fun getInstance() = instance
        /**
         * Registers a deserializer for `Image.ScalingMode` on top of the defaults;
         * `displayIfNecessary` uses this instance to parse push payloads.
         */
        var gson = GsonBuilder()
            .registerTypeAdapter(Image.ScalingMode::class.java, ImageDeserializer()).create()
        var imageProcessor: DoshImageProcessorWrapper = GlideImageProcessWrapper()
        /**
         * A shared mutable map; the deprecated `setCertificatePinningEnabled` writes its flag
         * here.
         */
        var environmentVariables: MutableMap<String, Any> = mutableMapOf()
        /**
         * Starts from the logger's current setting, and each assignment writes through to
         * `DoshLogger`.
         */
        var defaultLoggingEnabled: Boolean = DoshLogger.defaultLoggingEnabled
            set(value) {
                DoshLogger.defaultLoggingEnabled = value
                field = value
            }

        fun initialize(appIdentifier: String, context: Context): PoweredByDosh {
            // `ApplicationId.create` returns null for an identifier it rejects, which becomes an
            // `IllegalArgumentException`; valid ids are always paired with `PartnerType.DOSH`.
            val identifier = ApplicationId.create(appIdentifier) ?: throw IllegalArgumentException("PoweredByDosh – appIdentifier is not valid")
            return initialize(PartnerType.DOSH, identifier, context)
        }

        private fun initialize(
            partnerType: PartnerType,
            applicationId: ApplicationId,
            context: Context
        ): PoweredByDosh {
            DoshLogger.d("Initializing with partnerType: $partnerType, applicationId: $applicationId")
            val dependencies =
                PoweredByDependencyProvider(context, partnerType, applicationId, isCertificatePinningEnabled(), isCardVaultingEnabled())
            // Each call builds new dependencies and replaces any earlier instance.
            instance = PoweredByDosh(dependencies)
            // The elvis only narrows the mutable property to a non-null type for the return.
            return instance ?: throw IllegalStateException("PoweredByDosh – could not be instantiated")
        }

        internal fun isCardVaultingEnabled(): Boolean {
            // If the module is not included, or the buildConfig parameter is skipped runtime on class reference will fail.
            return if (PoweredByConfigurationProvider.isCardVaultingAllowedWhenModulePresent()) {
                // Reading the class name forces the JVM to resolve `DoshCardVaulting`; when the
                // module is absent this throws `NoClassDefFoundError`, which becomes false. Both
                // the configuration flag and the class must be present.
                try { DoshCardVaulting::class.java.name; true } catch (error: NoClassDefFoundError) { false }
            } else {
                false
            }
        }

        private fun isCertificatePinningEnabled(): Boolean {
            // We always enable.
            return true
        }

        /**
         * A message counts as the library's purely by the presence of the key in its data map.
         */
        private fun isDoshPushNotification(remoteMessage: RemoteMessage) = remoteMessage.data.containsKey(DOSH_PUSH_PAYLOAD)

        fun addLogger(definition: DoshLoggerDefinition) =
            DoshLogger.addLoggerDefinition(definition)
    }

    /**
     * Sets user identification for the DoshPoweredBy SDK
     *
     * @param sessionTokenCreator - A function that takes client side callback for returning a
     * user identification token, and passes it into SDK.
     *
     */
    fun authorize(sessionTokenCreator: SessionTokenCreator? = null) {
        // This dispatch has to come before `clearUser`, which sets the display name and image to
        // null; in the other order the store would receive nulls.
        dependencies.store.dispatch(AccountSummaryAction.UserUpdateAccountSummaryAction(userDisplayName, userProfileImage))
        dependencies.repository.tokenPrecondition.sessionTokenFetcher = sessionTokenCreator
        // Clears the session and user state after the new fetcher is stored, so the next token
        // request goes through the new fetcher.
        clearUser()
        dependencies.store.dispatch(SessionAction.SessionTokenFetcherUpdated)
    }

    fun clearUser() {
        dependencies.sessionProvider.clearSession()
        dependencies.store.dispatch(SessionAction.UserCleared)
        userDisplayName = null
        userProfileImage = null
    }

    private fun extractDoshPushNotification(remoteMessage: RemoteMessage): String? {
        // Logs the notification body and the whole data map at verbose level.
        DoshLogger.v("Message: ${remoteMessage.notification?.body} Payload: ${remoteMessage.data}")
        return remoteMessage.data[DOSH_PUSH_PAYLOAD]
    }

    /** Opens DoshPushActivity when [remoteMessage] carries a payload under [DOSH_PUSH_PAYLOAD]; false when it is not the library's. */
    fun handlePushNotification(context: Context, remoteMessage: RemoteMessage): Boolean = isDoshPushNotification(remoteMessage).also {
        // The payload string is wrapped in a new Intent so that push messages and notification
        // taps share `displayIfNecessary`. The return value reports only detection, even when the
        // payload then fails to parse into anything.
        if (it) displayIfNecessary(context, Intent().putExtra(DOSH_PUSH_PAYLOAD, extractDoshPushNotification(remoteMessage)))
    }

    /** Opens DoshPushActivity when [callerIntent] (a notification's intent) carries a payload under [DOSH_PUSH_PAYLOAD]. */
    @Suppress("SameParameterValue")
    fun displayIfNecessary(context: Context, callerIntent: Intent?) {
        // A null intent or a missing extra yields a null string, and Gson returns null for null
        // input, so nothing is launched.
        val serializedPoweredByDoshPayload = callerIntent?.extras?.getString(DOSH_PUSH_PAYLOAD)
        gson.fromJson(serializedPoweredByDoshPayload, DoshPushPayload::class.java)?.let { deserializedObj ->
            DoshLogger.log(1000, message = "De-serialized Object: $deserializedObj")

            val deepLinkIntent = Intent(context, DoshPushActivity::class.java)
            deepLinkIntent.putExtra(DOSH_PUSH_PAYLOAD, deserializedObj)
            // Starting an activity from a non-activity context requires `FLAG_ACTIVITY_NEW_TASK`.
            if (context !is Activity) deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(deepLinkIntent)
        }
    }

    // The default options are read from the dependencies at each call, not captured when the
    // object is created.
    fun showDoshRewards(context: Context, uiOptions: PoweredByUiOptions = dependencies.defaultOptions) {
        dependencies.performanceInspector.register(PerformanceEvent.FeedRequested)
        // The exhaustive `when` over `LandingScreen` turns the landing screen into the
        // launch-method label passed to `onLaunch`, such as `ACCOUNT_SUMMARY` giving
        // "accountSummary".
        val launchMethod = when (uiOptions.landingScreen) {
            LandingScreen.REWARDS_FEED -> "offers"
            LandingScreen.ACCOUNT_SUMMARY -> "accountSummary"
        }
        dependencies.store.dispatch(
            ConsumerConfigurationAction.UiOptionsUpdated(
            title = uiOptions.feedTitle,
            showPoweredByDoshMessage = uiOptions.showPoweredByDoshMessage
        )
        )
        dependencies.sdkLifeCycleTracker.onLaunch(launchMethod)
        // The options are stored on the fragment factory before the feed activity is started.
        dependencies.fragmentFactory.uiOptions = uiOptions

        Intent(context, PoweredByFeedActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            // Launching from the application context is why `FLAG_ACTIVITY_NEW_TASK` is added
            // above.
            context.applicationContext.startActivity(it)
        }
    }

    fun dismissDoshRewards(context: Context) {
        val intent = FinishFeedBroadcastReceiver.buildFinishIntent()
        // Sends the finish intent built by `FinishFeedBroadcastReceiver` through the application
        // context, so any context works.
        context.applicationContext.sendBroadcast(intent)
    }

    fun handleDeepLink(activity: Activity, deepLink: DoshDeepLink, uiOptions: PoweredByUiOptions = dependencies.defaultOptions) {
        dependencies.sdkLifeCycleTracker.onLaunch("deepLink", deepLink)
        dependencies.store.dispatch(ConsumerConfigurationAction.UiOptionsUpdated(uiOptions.feedTitle, uiOptions.showPoweredByDoshMessage))
        dependencies.fragmentFactory.uiOptions = uiOptions

        Intent(activity, PoweredByFeedActivity::class.java).apply {
            // The deep link URI travels under the "dosh_deep_link_extra" key; because an Activity
            // starts the intent, no new-task flag is needed.
            putExtra("dosh_deep_link_extra", deepLink.uri)
        }.also {
            activity.startActivity(it)
        }
    }

    fun presentIntegrationChecklist(context: Context) {
        dependencies.sdkLifeCycleTracker.onLaunch("integrationChecklist")
        Intent(context, PoweredByChecklistActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            // Same launch pattern as `showDoshRewards`, but with no options or store update.
            context.applicationContext.startActivity(it)
        }
    }

    fun setSupportedCallbacks(callbackNames: List<String>, doshCallbackInterface: DoshCallbackInterface?) {
        // The callback interface goes to the deep link handler, while the names go to the global
        // `SupportedCallbacksManager`.
        dependencies.deepLinkHandler.doshCallbackInterface = doshCallbackInterface
        SupportedCallbacksManager.setSupportedCallbacks(callbackNames)
    }

    @Deprecated("Use environmentVariables")
    fun isCertificatePinningEnabled(@Suppress("UNUSED_PARAMETER") context: Context): Boolean {
        // Returns true whatever `environmentVariables` holds.
        return true
    }

    @Deprecated("Use environmentVariables")
    fun setCertificatePinningEnabled(@Suppress("UNUSED_PARAMETER") context: Context, enabled: Boolean) {
        // The flag is written to the shared map and then read back with a Boolean cast for the
        // dispatch, which always targets the main feed.
        environmentVariables[PINNING_CERTIFICATE_KEY] = enabled
        dependencies.store.dispatch(
            FeedAction.UpdateCertificatePinningEnabled(
                feedNavigation = DeepLinkAction.FeedNavigation.MAIN_FEED,
                isEnabled = environmentVariables[PINNING_CERTIFICATE_KEY] as Boolean,
            )
        )
    }
}
