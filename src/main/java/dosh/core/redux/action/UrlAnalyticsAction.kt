/*
 * The single subtype wraps the UrlActionAnalytics to be tracked.
 */
package dosh.core.redux.action

import dosh.core.model.UrlActionAnalytics
import dosh.core.redux.DoshAction

sealed class UrlAnalyticsAction : DoshAction {
    data class Track(val analytics: UrlActionAnalytics) : UrlAnalyticsAction()
}
