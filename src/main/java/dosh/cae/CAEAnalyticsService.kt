/*
 * Named SDK-level events. Each method is a single track call that builds a property map from its
 * arguments and hands it to the CAEProvider passed to the base class.
 */
package dosh.cae

import android.app.Application
import dosh.cae.analytics.AnalyticsService
import dosh.cae.spec.generated.LifecycleSpec

/**
 * SDK-level events, sent straight through the CAE provider.
 */
class CAEAnalyticsService(caeProvider: CAEProvider) : AnalyticsService(caeProvider) {

    fun trackSdkWidgetAlertPresented(alertId: String) = track("SDKWidgetAlertPresented", "alertId" to alertId)

    fun trackVoyageDirectionsNotFound(message: String) = track("VoyageDirectionsNotFound", "message" to message)

    fun trackBrainTreeApiError() = track("BrainTreeApiError")

    fun trackEducationalAlert() = track("EducationalAlertRequested")

    fun trackNewEducationalAlertPage(alertId: String, position: Int) =
        track("EducationalAlertPageViewed", "alertId" to alertId, "position" to position)

    /**
     * The widget style enum value goes into the properties as is; the provider decides how it is
     * written.
     */
    fun trackSDKVendOffersWidget(widgetId: String, style: LifecycleSpec.WidgetStyle) =
        track("SDKVendOffersWidget", "widgetId" to widgetId, "widgetStyle" to style)

    fun trackSDKLoadOffersWidget(widgetId: String) = track("SDKLoadOffersWidget", "widgetId" to widgetId)

    /**
     * hostApplication is the package name of the given Application; deepLinkUrl may be null.
     */
    fun trackSDKLaunch(experience: String, application: Application, deepLinkUrl: String?) =
        track("SDKLaunch", "experience" to experience, "hostApplication" to application.packageName, "deepLinkUrl" to deepLinkUrl)

    fun trackSDKDismiss(experience: String) = track("SDKDismiss", "experience" to experience)
}
