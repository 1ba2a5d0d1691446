/*
 * Card list state with separate request slots: accountsLoading tells FETCH from REFRESH, while
 * delink and setCardName each keep their own loading flag and error.
 */
package dosh.core.redux.appstate

import dosh.core.model.Card

enum class LoadingType { FETCH, REFRESH }

data class AccountsLoading(val isLoading: Boolean = false, val type: LoadingType = LoadingType.FETCH)

data class RequestAppState(val loading: Boolean = false, val error: Throwable? = null)

data class AccountsAppState(
    val cards: List<Card> = emptyList(),
    val accountsError: Throwable? = null,
    val accountsLoading: AccountsLoading = AccountsLoading(),
    val delink: RequestAppState = RequestAppState(),
    val setCardName: RequestAppState = RequestAppState()
)
