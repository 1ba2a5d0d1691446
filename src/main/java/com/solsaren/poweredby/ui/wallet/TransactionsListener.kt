/*
 * Callbacks for the wallet transaction list: GenericListener over transaction items, plus
 * donation, transfer and a possibly null deep link action.
 */
package com.solsaren.poweredby.ui.wallet

import dosh.core.model.UrlAction
import dosh.core.ui.TransactionItemWrapper
import dosh.core.ui.common.adapter.GenericListener

interface TransactionsListener : GenericListener<TransactionItemWrapper> {
    fun onDonationClicked()
    fun onTransferClicked()
    fun onDeepLinkAction(action: UrlAction?)
}
