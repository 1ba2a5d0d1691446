package dosh.core.redux.action

import dosh.core.redux.DoshAction
import dosh.core.redux.appstate.TransactionSummaryAppState

sealed class AccountTransactionAction : DoshAction {
    object Refresh : AccountTransactionAction()
    object ScreenViewed : AccountTransactionAction()
    object LoadMoreItems : AccountTransactionAction()
    /** A page of transactions; its items follow the loaded ones when [append] (LoadMoreItems). */
    data class Loaded(val page: TransactionSummaryAppState, val append: Boolean) : AccountTransactionAction()
    data class Failed(val error: Throwable) : AccountTransactionAction()
}
