package dosh.core.arch.redux.middleware

import dosh.core.arch.utils.IGlobalPreferences
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.Action

/**
 * The brand actions (the offer interstitial flow) change only the state, which the reducer keeps,
 * and the interstitial screens record the rules acknowledgment themselves: nothing to do here.
 */
class PoweredByBrandMiddleware(preferences: IGlobalPreferences) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) = Unit
}
