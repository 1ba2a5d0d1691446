/*
 * Parcelable transaction models. TransactionItem is a recorded transaction with an optional
 * amount, icon and alert. PendingTransaction has Deposit and Withdrawal variants that share every
 * field, so only the subclass tells the direction. Timestamps are LocalDateTime and carry no time
 * zone.
 */
package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.joda.time.LocalDateTime

@Parcelize
data class TransactionItem(
    val timestamp: LocalDateTime,
    val description: String?,
    val type: TransactionType,
    val icon: Image?,
    val amount: MoneyDetails?,
    val isCashback: Boolean,
    val status: TransactionStatus,
    val alert: Alert?
) : Parcelable

enum class TransactionType { TRAVEL, OTHER }

/**
 * UNKNOWN is a status of its own, separate from the three definite outcomes.
 */
enum class TransactionStatus { SUCCEEDED, FAILED, PENDING, UNKNOWN }

/**
 * Wraps a single optional info string.
 */
@Parcelize
data class TransactionInfo(val info: String?) : Parcelable

/**
 * Unlike TransactionItem, a pending transaction always has an amount and a description. Its
 * optional information and alert may still be null.
 */
sealed class PendingTransaction : Parcelable {
    abstract val icon: Image?
    abstract val amount: MoneyDetails
    abstract val description: String
    abstract val information: String?
    abstract val localDateTime: LocalDateTime
    abstract val alert: Alert?
    abstract val transactionStatus: TransactionStatus

    @Parcelize
    data class Deposit(
        override val icon: Image?,
        override val amount: MoneyDetails,
        override val description: String,
        override val information: String?,
        override val localDateTime: LocalDateTime,
        override val alert: Alert?,
        override val transactionStatus: TransactionStatus
    ) : PendingTransaction()

    @Parcelize
    data class Withdrawal(
        override val icon: Image?,
        override val amount: MoneyDetails,
        override val description: String,
        override val information: String?,
        override val localDateTime: LocalDateTime,
        override val alert: Alert?,
        override val transactionStatus: TransactionStatus
    ) : PendingTransaction()
}
