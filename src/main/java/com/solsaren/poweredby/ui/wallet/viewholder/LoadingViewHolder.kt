/*
 * Shows a shimmering placeholder row while transactions load. The animation starts when the holder
 * is bound and stops when it is recycled, so each bind is paired with a later recycle to end the
 * animation.
 */
package com.solsaren.poweredby.ui.wallet.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.wallet.TransactionsListener

import dosh.core.ui.TransactionItemWrapper
import dosh.core.ui.common.adapter.GenericViewHolder

import io.supercharge.shimmerlayout.ShimmerLayout

class LoadingViewHolder(itemView: View) : GenericViewHolder<TransactionItemWrapper.Loading, TransactionsListener>(itemView) {

    /**
     * Nullable, so a layout without the shimmer id simply shows a static placeholder.
     */
    private val shimmerLayout: ShimmerLayout? = itemView.findViewById(R.id.shimmerLayout)

    companion object {

        fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): LoadingViewHolder {
            val view = layoutInflater.inflate(R.layout.dosh_transaction_loading, parent, false)
            return LoadingViewHolder(view)
        }
    }

    override fun bind(wrapperItem: TransactionItemWrapper.Loading, listener: TransactionsListener) {
        super.bind(wrapperItem, listener)
        // Started on every bind because recycle stops it, and a reused holder must begin
        // shimmering again.
        shimmerLayout?.startShimmerAnimation()
    }

    override fun recycle() {
        super.recycle()
        // Stopping it here keeps a recycled, off-screen holder from continuing to animate.
        shimmerLayout?.stopShimmerAnimation()

    }
}
