/*
 * Maps actions to analytics events on the CAE service, one event per matched action, sent after
 * the reducer has run. URL analytics actions pass their own event name and props, while the others
 * send a fixed name with at most one attribute. Actions of any other type send nothing.
 */
package dosh.core.arch.redux.middleware

import android.app.Application
import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.cae.CAEAnalyticsService
import dosh.core.arch.redux.translator.BrandTranslator
import dosh.core.arch.utils.IGlobalPreferences
import dosh.core.redux.action.BrandDetailsAction
import dosh.core.redux.action.FavoriteAction
import dosh.core.redux.action.OfferInterstitialActions
import dosh.core.redux.action.UrlAnalyticsAction
import dosh.core.redux.action.WelcomeOfferAction
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action

/**
 * Reports the events that actions carry or stand for: the analytics of URL actions, screens and
 * modals shown, and the interstitial flow of the selected offer.
 */
class AnalyticsMiddleware(
    repository: RxPoweredByThreadRepository,
    private val caeAnalyticsService: CAEAnalyticsService,
    preferences: IGlobalPreferences,
    private val brandTranslator: BrandTranslator,
    app: Application
) : DoshMiddleware() {

    /**
     * The props map becomes key-value pairs spread as varargs, so an empty map sends the event
     * with no attributes.
     */
    override fun handle(action: Action, before: PoweredByAppState) {
        // The source attribute is the enum constant's name; the interstitial analytics come from
        // before, the state prior to this action's reduction, and a missing interstitial state
        // sends a null attribute.
        when (action) {
            is UrlAnalyticsAction.Track ->
                caeAnalyticsService.track(action.analytics.eventName, *action.analytics.props.map { it.key to it.value }.toTypedArray())
            is FavoriteAction.FavoritesScreenAnalytic -> caeAnalyticsService.track("FavoritesScreenViewed")
            is BrandDetailsAction.ParticipatingLocationPhoneNumberPressed ->
                caeAnalyticsService.track("ParticipatingLocationPhoneNumberPressed", "position" to action.position)
            is WelcomeOfferAction.ModalShown -> caeAnalyticsService.track("WelcomeOfferModalShown")
            is OfferInterstitialActions.OfferSelected ->
                caeAnalyticsService.track("OfferInterstitialSelected", "source" to action.offerSelectionSource.name)
            is OfferInterstitialActions.NavigatingOutFromInterstitial -> caeAnalyticsService.track(
                "OfferInterstitialNavigatedOut", "analytics" to brandTranslator.getOfferInterstitialsAppState(before)?.analytics
            )
        }
    }
}
