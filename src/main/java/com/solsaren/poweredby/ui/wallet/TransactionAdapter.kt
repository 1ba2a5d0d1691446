/*
 * Builds the wallet transaction list by mapping each TransactionItemWrapper class to a lambda that
 * creates its view holder. The adapter passes the context and a TransactionsListener to
 * GenericAdapter and supplies the map from getViewHolderCreators. Keys are exact Class objects,
 * and HashMap matches them by equality, not by inheritance.
 */
package com.solsaren.poweredby.ui.wallet

import android.content.Context
import android.view.ViewGroup
import com.solsaren.poweredby.ui.wallet.viewholder.DashSeparatorViewHolder
import com.solsaren.poweredby.ui.wallet.viewholder.FailedTransactionViewHolder
import com.solsaren.poweredby.ui.wallet.viewholder.HeaderViewHolder
import com.solsaren.poweredby.ui.wallet.viewholder.LineSeparatorViewHolder
import com.solsaren.poweredby.ui.wallet.viewholder.LoadingViewHolder
import com.solsaren.poweredby.ui.wallet.viewholder.PendingHeaderViewHolder
import com.solsaren.poweredby.ui.wallet.viewholder.PendingTransactionViewHolder
import com.solsaren.poweredby.ui.wallet.viewholder.RecentHeaderViewHolder
import com.solsaren.poweredby.ui.wallet.viewholder.ReferViewHolder
import com.solsaren.poweredby.ui.wallet.viewholder.SucceedTransactionViewHolder
import com.solsaren.poweredby.ui.wallet.viewholder.TransactionInfoViewHolder
import dosh.core.ui.TransactionItemWrapper
import dosh.core.ui.common.adapter.GenericAdapter
import dosh.core.ui.common.adapter.GenericViewHolder

/**
 * This class is responsible for creating a view holder for each viewtype that the TransactionAdapter supports.
 */
class TransactionAdapter(context: Context, listener: TransactionsListener):
    GenericAdapter<TransactionItemWrapper, TransactionsListener>(context, listener) {

    init {
        // Ids from getItemId below follow positions, not items, so they are not stable and
        // RecyclerView must not treat them as such.
        setHasStableIds(false)
    }

    /**
     * Returns the position itself, so an id belongs to a slot rather than an item; e.g. after an
     * insert at 0, the item formerly at 0 reports id 1.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each call builds a new map and new lambdas; each lambda passes layoutInflater and the parent
     * ViewGroup it is given to that holder's createViewHolder.
     */
    override fun getViewHolderCreators(): MutableMap<Class<out TransactionItemWrapper>, (ViewGroup) -> GenericViewHolder<out TransactionItemWrapper,
            out TransactionsListener>>{
        return HashMap<Class<out TransactionItemWrapper>, (viewGroup: ViewGroup) -> GenericViewHolder<out TransactionItemWrapper,
                out TransactionsListener>>().apply {
            this[TransactionItemWrapper.Pending::class.java] = {
                PendingTransactionViewHolder.createViewHolder(
                    layoutInflater,
                    it
                )
            }
            // DashSeparator and LineSeparator are distinct keys with distinct holders, so each
            // separator style is registered on its own.
            this[TransactionItemWrapper.DashSeparator::class.java] = {
                DashSeparatorViewHolder.createViewHolder(
                    layoutInflater,
                    it
                )
            }
            this[TransactionItemWrapper.LineSeparator::class.java] = {
                LineSeparatorViewHolder.createViewHolder(
                    layoutInflater,
                    it
                )
            }
            this[TransactionItemWrapper.Loading::class.java] = { LoadingViewHolder.createViewHolder(layoutInflater, it) }
            this[TransactionItemWrapper.SucceedTransaction::class.java] = {
                SucceedTransactionViewHolder.createViewHolder(
                    layoutInflater,
                    it
                )
            }
            this[TransactionItemWrapper.FailedTransaction::class.java] = {
                FailedTransactionViewHolder.createViewHolder(
                    layoutInflater,
                    it
                )
            }
            // Header, RecentHeader and PendingHeader are three separate keys; a header class not
            // listed here has no creator in this map.
            this[TransactionItemWrapper.Header::class.java] = { HeaderViewHolder.createViewHolder(layoutInflater, it) }
            this[TransactionItemWrapper.RecentHeader::class.java] = {
                RecentHeaderViewHolder.createViewHolder(
                    layoutInflater,
                    it
                )
            }
            this[TransactionItemWrapper.PendingHeader::class.java] = {
                PendingHeaderViewHolder.createViewHolder(
                    layoutInflater,
                    it
                )
            }
            // RewardSummaryInfo is shown by TransactionInfoViewHolder; the key and holder names
            // differ, so search by the key class when changing this pairing.
            this[TransactionItemWrapper.RewardSummaryInfo::class.java] = {
                TransactionInfoViewHolder.createViewHolder(
                    layoutInflater,
                    it
                )
            }
            // The map holds eleven keys, one per wrapper class; setting the same class twice would
            // keep only the later lambda.
            this[TransactionItemWrapper.Refer::class.java] = { ReferViewHolder.createViewHolder(layoutInflater, it) }
        }

    }
}
