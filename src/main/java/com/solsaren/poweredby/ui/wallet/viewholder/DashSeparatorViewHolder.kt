/*
 * Supplies the row that draws a dashed separator in the wallet transactions list, inflating a
 * fixed layout and binding no data of its own.
 */
package com.solsaren.poweredby.ui.wallet.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.wallet.TransactionsListener

import dosh.core.ui.TransactionItemWrapper
import dosh.core.ui.common.adapter.GenericViewHolder

class DashSeparatorViewHolder(itemView: View) : GenericViewHolder<TransactionItemWrapper.DashSeparator, TransactionsListener>(itemView) {

    companion object {

        fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): DashSeparatorViewHolder {
            // Passing parent with attachToRoot false lets the layout params resolve against the
            // list while leaving attachment to the RecyclerView.
            val view = layoutInflater.inflate(R.layout.dosh_transaction_dash_separator, parent, false)
            return DashSeparatorViewHolder(view)
        }
    }
}
