/*
 * Fills a section header row with a title taken from the item. It keeps no state beyond the title
 * view, which is looked up once when the holder is built.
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

internal class RecentHeaderViewHolder(itemView: View) :
    GenericViewHolder<TransactionItemWrapper.RecentHeader, TransactionsListener>(
        itemView
    ) {
    private val title = itemView.findViewById<TextView>(R.id.title)

    override fun bind(wrapperItem: TransactionItemWrapper.RecentHeader, listener: TransactionsListener) {
        super.bind(wrapperItem, listener)
        // Unlike the other holders, title is used without a safe call, so the layout must contain
        // R.id.title or this line throws.
        title.setText(wrapperItem.title)
    }

    companion object {
        fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup) =
            RecentHeaderViewHolder(layoutInflater.inflate(R.layout.dosh_account_summary_recent_header, parent, false))
    }
}
