/*
 * Pulls the accounts slice out of an app state, returning null whenever the state is not a
 * PoweredByAppState.
 */
package com.solsaren.poweredby.ui.cards

import dosh.core.redux.appstate.AccountsAppState
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState

class PoweredByCardsTabTranslator : CardsTabTranslator {
    override fun getAccountsAppState(state: BaseAppState) : AccountsAppState? {
        return (state as? PoweredByAppState)?.accountsAppState
    }
}
