/*
 * Fills the refer row. bind writes a subtitle with the item's payout and sets a click handler on
 * the whole row that sends a social deep link to the listener. The URI, analytics and action are
 * built fresh on each tap, so nothing carries over between binds.
 */
package com.solsaren.poweredby.ui.wallet.viewholder

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.wallet.TransactionsListener
import dosh.cae.spec.generated.ReferSpec
import dosh.core.deeplink.DeepLinkAction
import dosh.core.model.UrlAction
import dosh.core.model.UrlActionAnalytics
import dosh.core.ui.TransactionItemWrapper
import dosh.core.ui.common.adapter.GenericViewHolder

internal class ReferViewHolder(itemView: View) : GenericViewHolder<TransactionItemWrapper.Refer, TransactionsListener>(itemView) {

    /**
     * Exposed so tests can read the text that bind wrote.
     */
    @VisibleForTesting
    val title: TextView = itemView.findViewById(R.id.title)

    override fun bind(wrapperItem: TransactionItemWrapper.Refer, listener: TransactionsListener) {
        super.bind(wrapperItem, listener)
        // The payout fills the placeholder of the refer subtitle string resource.
        title.text = itemView.context.getString(R.string.dosh_wallet_refer_subtitle, wrapperItem.payout)
        // Each bind replaces the click handler, so a recycled row never keeps a handler from an
        // earlier item.
        itemView.setOnClickListener {
            // Builds a URI with the dosh-internal scheme and the social authority, with no path or
            // query.
            val uri = Uri.Builder().scheme("dosh-internal").authority("social").build()
            // The analytics event name comes from the ReferLinkOnWalletTapped spec and has no
            // extra parameters.
            val analytics = UrlActionAnalytics(ReferSpec.ReferLinkOnWalletTapped().name, emptyList())
            val action = UrlAction(DeepLinkAction.Social(uri.toString()), analytics)
            listener.onDeepLinkAction(action)
        }
    }

    companion object {
        fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup) = ReferViewHolder(
            layoutInflater.inflate(
                R.layout.dosh_transaction_refer,
                parent,
                false
            )
        )
    }
}
