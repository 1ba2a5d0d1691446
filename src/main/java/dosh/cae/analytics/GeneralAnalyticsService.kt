/*
 * General events: the browser being launched, with the opened URL.
 */
package dosh.cae.analytics

class GeneralAnalyticsService(dao: AnalyticsProvidersDAO) : AnalyticsService(dao) {

    fun onBrowserLaunched(url: String) = track("BrowserLaunched", "url" to url)
}
