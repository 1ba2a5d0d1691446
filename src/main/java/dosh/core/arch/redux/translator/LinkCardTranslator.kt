/*
 * Reads the sign-up flag and the card-linking and card-vaulting slices from a store state.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.CardVaultingAppState
import dosh.core.redux.appstate.LinkCardAppState

interface LinkCardTranslator {
    /**
     * Nullable: the sign-up status can be unknown.
     */
    fun getHasUserSignedUp(state: BaseAppState): Boolean?
    fun getLinkCardAppState(state: BaseAppState): LinkCardAppState?
    fun getCardVaultingState(state: BaseAppState): CardVaultingAppState?
}
