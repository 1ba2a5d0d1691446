/*
 * Brand favorite and unfavorite attempts, their outcomes keyed by brand id, and a screen analytic
 * object with no data.
 */
package dosh.core.redux.action

import dosh.core.redux.DoshAction

sealed class FavoriteAction : DoshAction {
    /**
     * Where an attempt was started; both attempt actions carry it along with the brand id and
     * name.
     */
    enum class BrandFavoritedSource { BRAND_FAVORITES, FAVORITES_LIST, CASHBACK_ALERT }

    object FavoritesScreenAnalytic : FavoriteAction()
    data class AttemptToFavoriteBrand(val brandId: String, val brandName: String, val source: BrandFavoritedSource) : FavoriteAction()
    data class AttemptToUnFavoriteBrand(val brandId: String, val brandName: String, val source: BrandFavoritedSource) : FavoriteAction()
    /** The server confirmed the brand's new favorite state. */
    data class AttemptSucceeded(val brandId: String, val isFavorite: Boolean) : FavoriteAction()
    data class AttemptFailed(val brandId: String, val error: Throwable) : FavoriteAction()
    /**
     * Names only the brand id, like the two outcome actions above.
     */
    data class ClearSuccessfulAttempt(val brandId: String) : FavoriteAction()
}
