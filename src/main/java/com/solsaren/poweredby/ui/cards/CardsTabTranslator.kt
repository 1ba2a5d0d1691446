package com.solsaren.poweredby.ui.cards

import dosh.core.redux.appstate.AccountsAppState
import dosh.core.redux.appstate.BaseAppState

/**
 * Reads the accounts state the cards tab shows out of an app state.
 */
interface CardsTabTranslator {
    fun getAccountsAppState(state: BaseAppState): AccountsAppState?
}
