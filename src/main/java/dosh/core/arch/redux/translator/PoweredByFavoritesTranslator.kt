/*
 * Gives the brand favorites of a PoweredByAppState, and an empty map otherwise.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState

class PoweredByFavoritesTranslator : BrandFavoritesTranslator {
    /**
     * orEmpty turns both a failed cast and missing favorites into an empty map, so the non-null
     * return holds.
     */
    override fun getBrandFavoritesMap(state: BaseAppState) = (state as? PoweredByAppState)?.brandFavorites.orEmpty()
}
