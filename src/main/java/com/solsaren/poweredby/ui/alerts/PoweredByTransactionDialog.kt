/*
 * Chooses and shows a PoweredByDialogFragment for a transaction item, based on the item's kind and
 * its alert. Pending items are unwrapped into a deposit or withdrawal and carry their own status.
 * Succeeded and failed items carry a fixed status. UrlAlerts open the two-button dialog with the
 * error icon, and BasicAlerts open the one-button dialog whose icon depends on the status. Alerts
 * that are null or of any other type show nothing.
 */
package com.solsaren.poweredby.ui.alerts

import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import com.solsaren.poweredby.R
import dosh.core.model.Alert
import dosh.core.model.BasicAlert
import dosh.core.model.PendingTransaction
import dosh.core.model.TransactionStatus
import dosh.core.model.UrlAlert
import dosh.core.ui.TransactionItemWrapper

class PoweredByTransactionDialog {
    companion object {
        /**
         * This is created on first use and shared with PoweredByDialogFragment.onCreate, so the
         * callback set here and the one rebuilt there pass alerts to the same handler.
         */
        internal val alertHandler by lazy { ModalUrlAlertHandler() }
        /**
         * Every dialog shown from this class uses this one tag.
         */
        private const val ALERT_MODAL_TAG = "alertModal"

        fun showTransactionItem(
            transactionItem: TransactionItemWrapper,
            activity: FragmentActivity
        ) {
            // Wrapper kinds other than these three are ignored.
            if (transactionItem is TransactionItemWrapper.Pending) {
                showPendingTransactionItem(
                    transactionItem.pendingTransaction,
                    activity
                )
            } else if (transactionItem is TransactionItemWrapper.SucceedTransaction) {
                showTransactionItem(
                    transactionItem.transactionItem.alert,
                    TransactionStatus.SUCCEEDED,
                    activity
                )
            } else if (transactionItem is TransactionItemWrapper.FailedTransaction) {
                showTransactionItem(
                    transactionItem.transactionItem.alert,
                    TransactionStatus.FAILED,
                    activity
                )
            }
        }

        private fun showTransactionItem(
            alert: Alert?,
            transactionStatus: TransactionStatus,
            activity: FragmentActivity
        ) {
            if (alert != null) {
                // This when is a statement, so Alert subtypes other than these two fall through
                // and show nothing.
                when (alert) {
                    is UrlAlert -> {
                        // transactionStatus is ignored here, so a UrlAlert on a succeeded
                        // transaction still gets the FAILED error icon.
                        showFailedTransactionItem(alert, activity)
                    }
                    is BasicAlert -> {
                        showBasicAlert(alert.title, alert.body, alert.button, transactionStatus, activity)
                    }
                }
            }
        }

        private fun showFailedTransactionItem(
            alert: UrlAlert,
            activity: FragmentActivity
        ) {
            // The callback is set before show(), so the fragment's onCreate sees it is non-null
            // and keeps it instead of rebuilding it.
            PoweredByDialogFragment.newInstance(
                alert,
                getImageResFromStatus(TransactionStatus.FAILED)
            ).apply {
                // Secondary button closes the dialog and hands the alert to the handler
                secondaryButtonCallback = {
                    dismiss()
                    alertHandler.handle(alert)
                }
            }.show(activity.supportFragmentManager, ALERT_MODAL_TAG)
        }

        private fun showPendingTransactionItem(
            pendingTransaction: PendingTransaction,
            activity: FragmentActivity) {
            // Each pending kind passes its own status through. A deposit whose status is PENDING,
            // for example, gets the error icon if its alert is a BasicAlert.
            when (pendingTransaction) {
                is PendingTransaction.Deposit -> {
                    pendingTransaction.alert?.let { alert ->
                        showTransactionItem(
                            alert,
                            pendingTransaction.transactionStatus,
                            activity
                        )
                    }
                }
                is PendingTransaction.Withdrawal -> {
                    pendingTransaction.alert?.let { alert ->
                        showTransactionItem(
                            alert,
                            pendingTransaction.transactionStatus,
                            activity
                        )
                    }
                }
            }
        }

        private fun showBasicAlert(
            title: String,
            body: String,
            button: String,
            transactionStatus: TransactionStatus,
            activity: FragmentActivity
        ) {

            // No callback is needed here because this dialog has only a primary button.
            PoweredByDialogFragment.newInstance(
                title,
                body,
                getImageResFromStatus(transactionStatus),
                button
            ).show(activity.supportFragmentManager, ALERT_MODAL_TAG)
        }

        @DrawableRes
        private fun getImageResFromStatus(status: TransactionStatus?): Int {
            // Because the parameter is nullable, the else branch also covers null. For example,
            // SUCCEEDED maps to the standard icon, while PENDING, FAILED and UNKNOWN all map to
            // the error icon.
            return when (status) {
                TransactionStatus.PENDING,
                TransactionStatus.FAILED,
                TransactionStatus.UNKNOWN -> {
                    R.drawable.dosh_poweredby_transaction_error_icon
                }
                TransactionStatus.SUCCEEDED -> {
                    R.drawable.dosh_poweredby_transaction
                }
                else -> {
                    R.drawable.dosh_poweredby_transaction
                }
            }
        }
    }
}
