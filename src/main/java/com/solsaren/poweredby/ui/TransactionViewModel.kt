/*
 * Turns the store's app state into two LiveData models for a transaction screen: a list model and
 * a header model. The view model subscribes to the store when it is built and unsubscribes in
 * onCleared. The store hands each state to newState, which casts it to PoweredByAppState, flattens
 * it into row wrappers through getTransactionList and pushes both models. refresh, screenSeen and
 * loadMore only dispatch actions, so their results come back through newState.
 */
package com.solsaren.poweredby.ui

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import dosh.core.extensions.update
import dosh.core.model.PendingTransaction
import dosh.core.model.TransactionInfo
import dosh.core.model.TransactionItem
import dosh.core.model.TransactionStatus
import dosh.core.redux.action.AccountTransactionAction
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.PoweredByAppState
import dosh.core.redux.appstate.TransactionSummaryAppState
import dosh.core.ui.TransactionItemWrapper

import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

class TransactionViewModel(
    application: Application,
    private val store: StoreType<out BaseAppState>
) : AndroidViewModel(application), StoreSubscriber<BaseAppState> {

    val transactions = MutableLiveData<TransactionUiModel>()
    val header = MutableLiveData<HeaderUiModel>()

    init {
        store.subscribe(this)
    }

    override fun onCleared() {
        store.unsubscribe(this)
        super.onCleared()
    }

    override fun newState(state: BaseAppState) {
        // This cast throws ClassCastException for any other BaseAppState; after it, state is
        // smart-cast for the rest of the method.
        state as PoweredByAppState

        val accountSummaryAppState = state.accountSummaryAppState
        val transactionItems = getTransactionList(state)

        val localError = state.transactionSummaryAppState.error
        // An error replaces the list entirely: the model carries no transactions and isLoading
        // false, even if items are still loading.
        val transactionUiModel = if (localError != null) {
            TransactionUiModel(isLoading = false, error = localError)
        } else {
            // getTransactionList returns an empty list while itemsLoading is true, so a loading
            // model always has no rows.
            val isLoading = state.transactionSummaryAppState.itemsLoading
            TransactionUiModel(transactions = transactionItems, isLoading = isLoading)
        }
        transactions.update(transactionUiModel)

        val headerDetail = state.transactionSummaryAppState.headerDetail
        // A missing name, image URL or header detail becomes an empty string, so the header model
        // never holds null.
        header.update(
            HeaderUiModel(
                userName = accountSummaryAppState.name ?: "",
                userProfileImage = accountSummaryAppState.profileImageUrl ?: "",
                headerDetail = headerDetail ?: ""
            )
        )
    }

    fun refresh() {
        store.dispatch(AccountTransactionAction.Refresh)
    }

    fun screenSeen() {
        store.dispatch(AccountTransactionAction.ScreenViewed)
    }

    fun loadMore() {
        // This reads the current store state directly instead of waiting for the next newState
        // call.
        val state = store.state as PoweredByAppState
        if (shouldLoadMore(state.transactionSummaryAppState)) {
            store.dispatch(AccountTransactionAction.LoadMoreItems)
        } else {
            // With no next page, nothing is dispatched; the current state is passed through
            // newState again so observers get the models once more.
            newState(store.state)
        }
    }

    /**
     * A null pagination counts as having no next page.
     */
    private fun shouldLoadMore(state: TransactionSummaryAppState): Boolean = state.pagination?.hasNextPage ?: false

    companion object {
        /**
         * Rows are appended in a fixed order: reward summary, pending section, recent section,
         * then a loading footer.
         */
        fun getTransactionList(appState: PoweredByAppState): List<TransactionItemWrapper> {
            val transactionItemWrapperList = mutableListOf<TransactionItemWrapper>()
            val pendingTransactions = appState.transactionSummaryAppState.pendingTransactions
            val recentTransactions = appState.transactionSummaryAppState.items
            val transactionInfo = appState.transactionSummaryAppState.transactionInfo
            val rewardSummaryInfo = appState.consumerConfigurationAppState.rewardsSummaryInfo

            // && binds tighter than ||, so this returns early while items load, or when both lists
            // are null or empty; in either case the reward summary and loading footer are also
            // left out.
            if (appState.transactionSummaryAppState.itemsLoading ||
                recentTransactions.isNullOrEmpty() && pendingTransactions.isNullOrEmpty()
            ) {
                return transactionItemWrapperList
            }
            addTransactionInfo(transactionInfo, rewardSummaryInfo, transactionItemWrapperList)
            addPendingTransactionsItems(
                appState.transactionSummaryAppState.pendingTransactionsTitle,
                pendingTransactions,
                transactionItemWrapperList
            )
            addRecentTransactionsItems(
                appState.transactionSummaryAppState.transactionsTitle,
                recentTransactions,
                transactionItemWrapperList
            )
            addLoadMoreItems(appState.transactionSummaryAppState, transactionItemWrapperList)

            return transactionItemWrapperList
        }

        private fun addTransactionInfo(
            transactionInfo: TransactionInfo?,
            rewardSummaryInfo: String?,
            items: MutableList<TransactionItemWrapper>
        ) {
            // Non-empty info wins. If transactionInfo exists but its info is null or empty, no row
            // is added and the configuration fallback is skipped; that fallback is used only when
            // transactionInfo itself is null.
            if (transactionInfo?.info?.isNotEmpty() == true) {
                items.add(TransactionItemWrapper.RewardSummaryInfo(transactionInfo.info))
            } else if (transactionInfo == null) {
                // Fall back to the configuration's reward summary when no transaction info is present
                if (rewardSummaryInfo?.isNotEmpty() == true) {
                    items.add(TransactionItemWrapper.RewardSummaryInfo(rewardSummaryInfo))
                }
            }
        }

        private fun addPendingTransactionsItems(
            title: String?,
            pendingTransactions: List<PendingTransaction>?,
            transactionItemWrapperList: MutableList<TransactionItemWrapper>
        ) {
            // The header goes before the first item only, so a null or empty list adds nothing.
            // Three pending items give header, P1, separator, P2, separator, P3.
            pendingTransactions?.forEachIndexed { index, transaction ->
                if (index == 0) {
                    transactionItemWrapperList.add(TransactionItemWrapper.PendingHeader(title))
                }
                transactionItemWrapperList.add(TransactionItemWrapper.Pending(transaction))

                // Don't add a line separator to the last pending item
                if (index < pendingTransactions.size - 1) {
                    transactionItemWrapperList.add(TransactionItemWrapper.LineSeparator())
                }
            }
        }

        private fun addRecentTransactionsItems(
            title: String?,
            recentTransactions: List<TransactionItem>?,
            transactionItemWrapperList: MutableList<TransactionItemWrapper>
        ) {
            // The header is added for any non-empty list, even when no item has a shown status.
            if (!recentTransactions.isNullOrEmpty()) {
                transactionItemWrapperList.add(TransactionItemWrapper.RecentHeader(title))
            }
            // Statuses other than SUCCEEDED and FAILED add no row. The separator check looks
            // only for a later item that is shown.
            recentTransactions?.forEachIndexed { index, transaction ->
                when (transaction.status) {
                    TransactionStatus.SUCCEEDED -> {
                        transactionItemWrapperList.add(TransactionItemWrapper.SucceedTransaction(transaction))
                        addLineSeparatorIfNotLastRecentItem(index, recentTransactions, transactionItemWrapperList)
                    }
                    TransactionStatus.FAILED -> {
                        transactionItemWrapperList.add(TransactionItemWrapper.FailedTransaction(transaction))
                        addLineSeparatorIfNotLastRecentItem(index, recentTransactions, transactionItemWrapperList)
                    }
                    else -> {}
                }
            }
        }

        /**
         * A separator follows a shown item only if some later item is SUCCEEDED or FAILED. For
         * statuses [SUCCEEDED, other, FAILED, other], index 0 sees FAILED later and adds one;
         * index 2 sees only [other] and adds none. drop builds a new list on each call.
         */
        private fun addLineSeparatorIfNotLastRecentItem(
            index: Int,
            recentTransactions: List<TransactionItem>,
            transactionItemWrapperList: MutableList<TransactionItemWrapper>
        ) {
            // Don't add a line separator to the last recent item
            if (recentTransactions.drop(index + 1).any {
                    it.status == TransactionStatus.SUCCEEDED || it.status == TransactionStatus.FAILED
                }
            ) {
                transactionItemWrapperList.add(TransactionItemWrapper.LineSeparator())
            }
        }

        private fun addLoadMoreItems(
            walletAppState: TransactionSummaryAppState,
            transactionItemWrapperList: MutableList<TransactionItemWrapper>
        ) {
            // Reached only after the early return is skipped; a separator and a Loading row then
            // close the list.
            if (walletAppState.loadingMore) {
                transactionItemWrapperList.add(TransactionItemWrapper.LineSeparator())
                transactionItemWrapperList.add(TransactionItemWrapper.Loading())
            }
        }
    }
}
