/*
 * Models each row of the transaction list as one subtype and answers the two questions a list
 * update asks: two rows are the same item when their classes and keys are equal, and show the same
 * when the rows themselves are equal.
 */
package dosh.core.ui

import dosh.core.model.PendingTransaction
import dosh.core.model.TransactionItem
import dosh.core.ui.common.Differentiator

/**
 * The rows of the wallet's transaction list. Rows of one type are the same item when they hold
 * equal data; separators, headers and the loading row are one item per type.
 */
sealed class TransactionItemWrapper : Differentiator {
    /**
     * Defaults to null, so two rows of a subclass without an override match on class alone; two
     * Header rows with different names are then one item whose contents changed.
     */
    protected open val key: Any? get() = null

    override fun areItemsTheSame(instance: Differentiator): Boolean =
        instance is TransactionItemWrapper && instance.javaClass == javaClass && instance.key == key

    override fun areContentsTheSame(instance: Differentiator): Boolean = instance == this

    data class Pending(val pendingTransaction: PendingTransaction) : TransactionItemWrapper() {
        override val key get() = pendingTransaction
    }

    data class SucceedTransaction(val transactionItem: TransactionItem) : TransactionItemWrapper() {
        override val key get() = transactionItem
    }

    data class FailedTransaction(val transactionItem: TransactionItem) : TransactionItemWrapper() {
        override val key get() = transactionItem
    }

    data class Header(val userName: String?, val userProfileImage: String?, val description: String?) : TransactionItemWrapper()
    data class RecentHeader(val title: String?) : TransactionItemWrapper()
    data class PendingHeader(val title: String?) : TransactionItemWrapper()
    data class RewardSummaryInfo(val info: String) : TransactionItemWrapper()
    data class Refer(val payout: String) : TransactionItemWrapper()

    /**
     * Without this equals, two separators would be equal only if they were the same instance, and
     * areContentsTheSame would report a change on every update.
     */
    class LineSeparator : TransactionItemWrapper() {
        override fun equals(other: Any?) = other is LineSeparator
        override fun hashCode() = javaClass.hashCode()
    }

    class Loading : TransactionItemWrapper() {
        override fun equals(other: Any?) = other is Loading
        override fun hashCode() = javaClass.hashCode()
    }

    /**
     * A single instance, so the default identity equality already makes any two DashSeparator rows
     * equal.
     */
    object DashSeparator : TransactionItemWrapper()
}
