/*
 * Shows one line of reward summary text taken straight from the item. The holder keeps only the
 * text view, and createViewHolder inflates its layout without attaching it to the parent.
 */
package com.solsaren.poweredby.ui.wallet.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.wallet.TransactionsListener
import dosh.core.ui.TransactionItemWrapper
import dosh.core.ui.common.adapter.GenericViewHolder

internal class TransactionInfoViewHolder(itemView: View) :
    GenericViewHolder<TransactionItemWrapper.RewardSummaryInfo, TransactionsListener>(itemView) {

    /**
     * The nullable type argument makes Kotlin require a safe call, so a layout without this id
     * just leaves the row blank and does not throw.
     */
    private val transactionInfo = itemView.findViewById<TextView?>(R.id.transactionInfo)

    override fun bind(wrapperItem: TransactionItemWrapper.RewardSummaryInfo, listener: TransactionsListener) {
        super.bind(wrapperItem, listener)
        // The item's info is written as it is, with no formatting.
        transactionInfo?.text = wrapperItem.info
    }

    companion object {
        fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup) =
            TransactionInfoViewHolder(
                layoutInflater.inflate(
                    R.layout.dosh_transaction_info,
                    parent,
                    false
                )
            )
    }
}
