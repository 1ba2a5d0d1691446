/*
 * Renders one failed transaction row in the wallet list. The constructor looks up the child views
 * once, and bind fills them from the wrapped transaction item each time the holder is reused. The
 * status text and colour depend on whether the transaction is travel. The logo is reset to a
 * placeholder before any remote load, and the amount colour depends on whether it is cashback.
 * Every view reference is nullable, so any view missing from the layout is skipped rather than
 * filled.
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

import dosh.core.model.TransactionType
import dosh.core.ui.TransactionItemWrapper
import dosh.core.ui.common.adapter.GenericViewHolder
import dosh.core.utils.StringUtils

class FailedTransactionViewHolder(itemView: View) : GenericViewHolder<TransactionItemWrapper.FailedTransaction, TransactionsListener>(itemView) {

    /**
     * These are nullable and used only through safe calls, so the same holder works with a layout
     * that omits any of these ids.
     */
    private val amount: TextView? = itemView.findViewById(R.id.amount)
    private val date: TextView? = itemView.findViewById(R.id.date)
    private val message: TextView? = itemView.findViewById(R.id.message)
    private val image: DoshLogoImageView? = itemView.findViewById(R.id.image)
    private val status: TextView? = itemView.findViewById(R.id.status)

    init {
        // Clips the logo's drawing to the view's outline, so a rounded background shape also
        // rounds the image.
        image?.clipToOutline = true
    }

    override fun bind(wrapperItem: TransactionItemWrapper.FailedTransaction, listener: TransactionsListener) {
        super.bind(wrapperItem, listener)
        val transactionItem = wrapperItem.transactionItem

        date?.text = StringUtils.formatDate(transactionItem.timestamp)
        message?.text = transactionItem.description
        status?.apply {
            // Travel failures get the cancelled colour and a travel-specific label. Every other
            // type, including a null type, falls to the generic failure colour and label.
            text = if (transactionItem.type == TransactionType.TRAVEL) {
                // The colour is set as a side effect inside the if expression, and the branch's
                // last line supplies the string assigned to text.
                setTextColor(ContextCompat.getColor(itemView.context, R.color.dosh_cancelled))
                itemView.context.getString(R.string.dosh_wallet_transaction_status_failed_type_travel)
            }
            else {
                setTextColor(ContextCompat.getColor(itemView.context, R.color.dosh_failure))
                itemView.context.getString(R.string.dosh_wallet_transaction_status_failed)
            }
        }

        val logo = transactionItem.icon
        // The placeholder is applied on every bind, so a reused holder never keeps the previous
        // row's logo while the new one loads or when there is none.
        image?.logo?.setImageResource(R.drawable.wallet_transaction_item_image_place_holder)
        if (logo == null) {
            // With no icon, the placeholder is centred unscaled.
            image?.logo?.scaleType = ImageView.ScaleType.CENTER
        } else {
            image?.loadLogo(logo.url, logo.scalingMode)
        }

        amount?.apply {
            // A null amount sets null text, which leaves the field blank.
            text = transactionItem.amount?.display
            // Cashback amounts use the failure colour, and any other amount uses the withdraw
            // colour.
            if (transactionItem.isCashback) {
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        CashBackAmountColors.FAILURE.color
                    )
                )
            } else {
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        CashBackAmountColors.WITHDRAW.color
                    )
                )
            }
        }
    }

    companion object {

        fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FailedTransactionViewHolder {
            val view = layoutInflater.inflate(R.layout.dosh_wallet_transaction_failed_item, parent, false)
            return FailedTransactionViewHolder(view)
        }
    }
}
