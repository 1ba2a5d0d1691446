/*
 * Reads the card-link and card-vaulting sub-states only from a PoweredByAppState, returning null
 * for any other state type. It reports every user as just signed up, whatever the state passed in.
 */
package com.solsaren.poweredby.ui.cardlinking

import dosh.core.arch.redux.translator.LinkCardTranslator
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.CardVaultingAppState
import dosh.core.redux.appstate.LinkCardAppState
import dosh.core.redux.appstate.PoweredByAppState

class PoweredByCardLinkTranslator : LinkCardTranslator {
    override fun getHasUserSignedUp(state: BaseAppState): Boolean? = true

    override fun getLinkCardAppState(state: BaseAppState): LinkCardAppState? = (state as? PoweredByAppState)?.linkCardAppState
    override fun getCardVaultingState(state: BaseAppState): CardVaultingAppState? = (state as? PoweredByAppState)?.cardVaultingAppState
}
