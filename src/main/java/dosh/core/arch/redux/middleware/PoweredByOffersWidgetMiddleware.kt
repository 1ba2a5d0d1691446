package dosh.core.arch.redux.middleware

import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.core.arch.redux.action.PoweredByOffersWidgetAction
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action

/**
 * Fetches a widget's offers: when it is loaded the first time, and on every forced fetch.
 */
class PoweredByOffersWidgetMiddleware(private val repository: RxPoweredByThreadRepository) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) {
        when (action) {
            is PoweredByOffersWidgetAction.LoadOffersWidget -> dispatch(PoweredByOffersWidgetAction.FetchOffersWidget(action.widgetId, false))
            is PoweredByOffersWidgetAction.FetchOffersWidget -> {
                val widget = before.poweredByOffersWidgetAppState.widgets[action.widgetId]
                if (action.force || (widget?.widgetDetails == null && widget?.fetching != true)) {
                    repository.getOffersWidget(action.widgetId).dispatchResult(
                        { PoweredByOffersWidgetAction.OffersWidgetLoaded(action.widgetId, it) },
                        { PoweredByOffersWidgetAction.OffersWidgetFailed(action.widgetId, it) }
                    )
                }
            }
        }
    }
}
