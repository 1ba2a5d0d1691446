package dosh.core.arch.redux.middleware

import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.core.arch.redux.action.PoweredByOffersWidgetAction
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action

/**
 * Fetches a widget's offers: when a widget loads one not loaded yet, and on each fetch (loadWidget, try again) unless one
 * is under way and the fetch is not forced.
 */
class PoweredByOffersWidgetMiddleware(private val repository: RxPoweredByThreadRepository) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) {
        when (action) {
            is PoweredByOffersWidgetAction.LoadOffersWidget -> if (before.poweredByOffersWidgetAppState.widgets[action.widgetId]?.widgetDetails == null) {
                dispatch(PoweredByOffersWidgetAction.FetchOffersWidget(action.widgetId, false))
            }
            is PoweredByOffersWidgetAction.FetchOffersWidget -> {
                val widget = before.poweredByOffersWidgetAppState.widgets[action.widgetId]
                if (action.force || widget?.fetching != true) {
                    repository.getOffersWidget(action.widgetId).dispatchResult(
                        { PoweredByOffersWidgetAction.OffersWidgetLoaded(action.widgetId, it) },
                        { PoweredByOffersWidgetAction.OffersWidgetFailed(action.widgetId, it) }
                    )
                }
            }
        }
    }
}
