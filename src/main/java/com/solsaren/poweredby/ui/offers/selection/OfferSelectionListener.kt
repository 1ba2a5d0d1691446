/*
 * Callbacks from the offer selection list: row taps from the generic listener, plus unlocking an
 * offer and closing the sheet.
 */
package com.solsaren.poweredby.ui.offers.selection

import dosh.core.model.offers.BaseOfferUiModel
import dosh.core.ui.common.adapter.GenericListener

interface OfferSelectionListener : GenericListener<OfferSelectionWrapper> {
    fun unlock(offer: BaseOfferUiModel)
    fun onCloseClicked()
}
