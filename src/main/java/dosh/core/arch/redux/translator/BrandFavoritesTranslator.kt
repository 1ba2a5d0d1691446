/*
 * Reads the brand favorites from a store state, keyed by string.
 */
package dosh.core.arch.redux.translator

import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.FavoriteEntry

interface BrandFavoritesTranslator {
    fun getBrandFavoritesMap(state: BaseAppState): Map<String, FavoriteEntry>
}
