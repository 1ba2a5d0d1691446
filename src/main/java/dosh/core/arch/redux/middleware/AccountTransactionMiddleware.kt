/*
 * Turns transaction actions into repository calls: Refresh and LoadMoreItems fetch a page and
 * dispatch Loaded or Failed, and ScreenViewed reports a screen event. Each page is mapped into the
 * transaction summary state, with its pagination taken from the next cursor.
 */
package dosh.core.arch.redux.middleware

import com.solsaren.network.apollo.TransactionsPage
import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.cae.CAEProvider
import dosh.core.redux.action.AccountTransactionAction
import dosh.core.redux.appstate.Pagination
import dosh.core.redux.appstate.PoweredByAppState
import dosh.core.redux.appstate.TransactionSummaryAppState
import org.rekotlin.Action

/**
 * Fetches the account's transactions: the first page on refresh, the next one (appended) while
 * the last page said there is more.
 */
class AccountTransactionMiddleware(private val repository: RxPoweredByThreadRepository, private val caeProvider: CAEProvider) : DoshMiddleware() {

    override fun handle(action: Action, before: PoweredByAppState) {
        // LoadMoreItems is ignored while any load runs or when the last page had no next page,
        // judged on the state from before the action.
        when (action) {
            is AccountTransactionAction.Refresh -> fetch(null)
            is AccountTransactionAction.LoadMoreItems -> before.transactionSummaryAppState.takeIf { !it.loadingMore && !it.itemsLoading }
                ?.pagination?.takeIf { it.hasNextPage }?.let { fetch(it.cursor) }
            is AccountTransactionAction.ScreenViewed -> caeProvider.track("TransactionsScreenViewed", emptyMap())
        }
    }

    private fun fetch(cursor: String?) = repository.getTransactions(cursor)
        .dispatchResult({ AccountTransactionAction.Loaded(it.toState(), cursor != null) }, { AccountTransactionAction.Failed(it) })

    /**
     * hasNextPage is true exactly when nextCursor is non-null; Loaded's flag is true only for a
     * cursor fetch, so a Refresh, with a null cursor, gives false.
     */
    private fun TransactionsPage.toState() = TransactionSummaryAppState(
        items, pendingTransactions, transactionsTitle, pendingTransactionsTitle, transactionInfo, headerDetail,
        Pagination(nextCursor != null, nextCursor)
    )
}
