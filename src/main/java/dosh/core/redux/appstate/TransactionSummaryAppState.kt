/*
 * Immutable state of the wallet's transaction summary: the confirmed and pending transactions with
 * their titles, the header text and info, where the next page starts, the two loading flags and
 * the last error.
 */
package dosh.core.redux.appstate

import dosh.core.model.PendingTransaction
import dosh.core.model.TransactionInfo
import dosh.core.model.TransactionItem

/**
 * cursor may be null even when hasNextPage is true; the type does not tie the two together.
 */
data class Pagination(val hasNextPage: Boolean, val cursor: String?)

/**
 * Every field has a default, so TransactionSummaryAppState() is the starting state, with nothing
 * loading and no error.
 */
data class TransactionSummaryAppState(
    val items: List<TransactionItem>? = null,
    val pendingTransactions: List<PendingTransaction>? = null,
    val transactionsTitle: String? = null,
    val pendingTransactionsTitle: String? = null,
    val transactionInfo: TransactionInfo? = null,
    val headerDetail: String? = null,
    val pagination: Pagination? = null,
    val itemsLoading: Boolean = false,
    val loadingMore: Boolean = false,
    val error: Throwable? = null
)
