/*
 * Fills one pending wallet transaction row. The public bind only picks the subtype, Deposit or
 * Withdrawal, and passes the same six fields to the private bind; the withdrawal flag is the only
 * difference. The private bind resets the logo, loads an icon if there is one, writes the date,
 * description and information, and colours the amount. Views are looked up once when the holder is
 * built and may be null, so every write uses a safe call and a layout without a view just skips
 * it.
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
import com.solsaren.poweredby.ui.common.extensions.setTextOrGone
import com.solsaren.poweredby.ui.wallet.TransactionsListener
import dosh.core.model.Image
import dosh.core.model.MoneyDetails
import dosh.core.model.PendingTransaction
import dosh.core.ui.TransactionItemWrapper
import dosh.core.ui.common.adapter.GenericViewHolder
import dosh.core.utils.StringUtils
import org.joda.time.LocalDateTime

internal class PendingTransactionViewHolder(itemView: View) :
    GenericViewHolder<TransactionItemWrapper.Pending, TransactionsListener>(itemView) {

    private val image = itemView.findViewById<DoshLogoImageView>(R.id.image)
    private val amount = itemView.findViewById<TextView>(R.id.amount)
    private val message = itemView.findViewById<TextView>(R.id.message)
    private val informationText = itemView.findViewById<TextView>(R.id.information)
    private val date = itemView.findViewById<TextView>(R.id.date)

    init {
        // Clips the logo's drawing to the view outline, so a shaped background such as rounded
        // corners also cuts the image.
        image?.clipToOutline = true
    }

    override fun bind(wrapperItem: TransactionItemWrapper.Pending, listener: TransactionsListener) {
        super.bind(wrapperItem, listener)
        // Deposit passes false and Withdrawal passes true as the last argument, and that flag
        // alone later picks the amount colour.
        when (val pendingTransaction = wrapperItem.pendingTransaction) {
            is PendingTransaction.Deposit -> {
                bind(
                    pendingTransaction.icon,
                    pendingTransaction.amount,
                    pendingTransaction.description,
                    pendingTransaction.information,
                    pendingTransaction.localDateTime,
                    false
                )
            }
            is PendingTransaction.Withdrawal -> {
                bind(
                    pendingTransaction.icon,
                    pendingTransaction.amount,
                    pendingTransaction.description,
                    pendingTransaction.information,
                    pendingTransaction.localDateTime,
                    true
                )
            }
        }
    }

    /**
     * Shared by both subtypes, so any change to how a pending row looks belongs here and not in
     * the branches.
     */
    private fun bind(
        icon: Image?,
        amountDetails: MoneyDetails,
        description: String,
        information: String?,
        localDateTime: LocalDateTime,
        isWithdrawal: Boolean,
    ) {

        // The placeholder is set before anything else because rows are reused. Without it, a
        // recycled row could keep the previous item's logo, and when the icon is null the
        // placeholder is the only image shown.
        image?.logo?.setImageResource(R.drawable.wallet_transaction_item_image_place_holder)
        if (icon == null) {
            // With no icon, CENTER shows the placeholder at its own size, without scaling it to
            // fill the view.
            image?.logo?.scaleType = ImageView.ScaleType.CENTER
        } else {
            image?.loadLogo(icon.url, icon.scalingMode)
        }

        date?.text = StringUtils.formatDate(localDateTime)
        message?.text = description
        // Information is nullable, unlike description, so it goes through setTextOrGone instead of
        // a plain text assignment.
        informationText?.setTextOrGone(information)

        // Withdrawals use the WITHDRAW colour and deposits the PENDING colour. Each colour is a
        // resource id resolved through the view's context by ContextCompat.getColor.
        amount?.apply {
            text = amountDetails.display
            if (isWithdrawal) {
                setTextColor(ContextCompat.getColor(context, CashBackAmountColors.WITHDRAW.color))
            } else {
                setTextColor(ContextCompat.getColor(context, CashBackAmountColors.PENDING.color))
            }
        }
    }

    companion object {
        /**
         * Inflates with attachToRoot false: the parent only supplies layout params, and the view
         * is not added to it here.
         */
        fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup) =
            PendingTransactionViewHolder(
                layoutInflater.inflate(
                    R.layout.dosh_wallet_transaction_pending_item,
                    parent,
                    false
                )
            )
    }
}
