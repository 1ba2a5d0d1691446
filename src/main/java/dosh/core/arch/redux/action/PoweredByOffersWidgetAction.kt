/*
 * Actions for an offers widget, keyed by widget id: load and fetch requests, then the loaded
 * details or the error.
 */
package dosh.core.arch.redux.action

import dosh.core.model.OffersWidgetDetails
import dosh.core.redux.DoshAction

sealed class PoweredByOffersWidgetAction : DoshAction {
    data class LoadOffersWidget(val widgetId: String) : PoweredByOffersWidgetAction()
    /** Unless [force], a widget being fetched is not fetched again. */
    data class FetchOffersWidget(val widgetId: String, val force: Boolean) : PoweredByOffersWidgetAction()
    data class OffersWidgetLoaded(val widgetId: String, val widgetDetails: OffersWidgetDetails) : PoweredByOffersWidgetAction()
    /**
     * Keyed by widget id like the other actions.
     */
    data class OffersWidgetFailed(val widgetId: String, val error: Throwable) : PoweredByOffersWidgetAction()
}
