/*
 * Shows the title row that heads the pending transactions section. bind copies the wrapper's title
 * into a single TextView found once at construction.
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

class PendingHeaderViewHolder(itemView: View) : GenericViewHolder<TransactionItemWrapper.PendingHeader, TransactionsListener>(itemView) {

    /**
     * There is no null check on this lookup, so a layout without this id fails when bind sets the
     * text.
     */
    private val title = itemView.findViewById<TextView>(R.id.title)

    override fun bind(wrapperItem: TransactionItemWrapper.PendingHeader, listener: TransactionsListener) {
        super.bind(wrapperItem, listener)
        title.text = wrapperItem.title
    }

    companion object {
        fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): PendingHeaderViewHolder {
            // The layout is inflated without attaching, since the RecyclerView adds the returned
            // holder's view itself.
            val view = layoutInflater.inflate(R.layout.dosh_account_summary_pending_header, parent, false)
            return PendingHeaderViewHolder(view)
        }
    }
}
