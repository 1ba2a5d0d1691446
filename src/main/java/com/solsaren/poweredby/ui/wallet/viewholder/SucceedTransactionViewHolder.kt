/*
 * Fills a completed transaction row from one transaction item. It writes the description and
 * formatted timestamp, resets the logo and loads the item's icon if there is one, then colours the
 * amount. The logo handling matches the pending holder. The colour depends on isCashback, not on a
 * deposit or withdrawal subtype. Views may be null, so every write uses a safe call.
 */
package com.solsaren.poweredby.ui.wallet.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.CashBackAmountColors
import com.solsaren.poweredby.ui.common.DoshLogoImageView
import com.solsaren.poweredby.ui.wallet.TransactionsListener
import dosh.core.ui.TransactionItemWrapper
import dosh.core.ui.common.adapter.GenericViewHolder
import dosh.core.utils.StringUtils

internal class SucceedTransactionViewHolder(itemView: View) :
    GenericViewHolder<TransactionItemWrapper.SucceedTransaction, TransactionsListener>(
        itemView
    ) {

    private val amount = itemView.findViewById<TextView>(R.id.amount)
    private val message = itemView.findViewById<TextView>(R.id.message)
    private val date = itemView.findViewById<TextView>(R.id.date)
    private val image = itemView.findViewById<DoshLogoImageView>(R.id.image)

    init {
        image?.clipToOutline = true
    }

    override fun bind(
        wrapperItem: TransactionItemWrapper.SucceedTransaction,
        listener: TransactionsListener,
    ) {
        super.bind(wrapperItem, listener)
        val transactionItem = wrapperItem.transactionItem

        message?.text = transactionItem.description
        date?.text = StringUtils.formatDate(transactionItem.timestamp)

        val icon = transactionItem.icon
        // The placeholder is set before loading so a reused row does not show the previous item's
        // logo. It stays visible when the icon is null.
        image?.logo?.setImageResource(R.drawable.wallet_transaction_item_image_place_holder)
        if (icon == null) {
            image?.logo?.scaleType = ImageView.ScaleType.CENTER
        } else {
            image?.loadLogo(icon.url, icon.scalingMode)
        }

        amount?.apply {
            // amount is nullable. When it is null the text is set to null, and the TextView shows
            // nothing.
            text = transactionItem.amount?.display
            // Cashback rows use SUCCEEDED. Every other completed row uses WITHDRAW, the same
            // colour as a pending withdrawal.
            if (transactionItem.isCashback) {
                setTextColor(ContextCompat.getColor(context, CashBackAmountColors.SUCCEEDED.color))
            } else {
                setTextColor(ContextCompat.getColor(context, CashBackAmountColors.WITHDRAW.color))
            }
        }
    }

    companion object {
        fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup) =
            SucceedTransactionViewHolder(
                layoutInflater.inflate(
                    R.layout.dosh_wallet_transaction_succeeded_item,
                    parent,
                    false
                )
            )
    }
}
