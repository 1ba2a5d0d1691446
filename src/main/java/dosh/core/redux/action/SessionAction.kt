/*
 * UserConfigurationFetched carries the fetched UserConfiguration; the three objects carry no data:
 * an error, a token fetcher update, and the user being cleared.
 */
package dosh.core.redux.action

import dosh.core.redux.DoshAction
import dosh.core.redux.appstate.UserConfiguration

sealed class SessionAction : DoshAction {
    data class UserConfigurationFetched(val response: UserConfiguration) : SessionAction()
    object UserConfigurationError : SessionAction()
    object SessionTokenFetcherUpdated : SessionAction()
    object UserCleared : SessionAction()
}
