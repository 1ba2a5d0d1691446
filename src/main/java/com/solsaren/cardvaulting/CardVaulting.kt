package com.solsaren.cardvaulting

import dosh.core.model.CardModel

/**
 * A ready card vault: turns the entered card (or a CVV) into a nonce the server links.
 */
interface CardVaulting {
    fun cleanUp()
    fun getCvvNonce(cvv: String?, onSuccess: (String) -> Unit, onError: (Exception?) -> Unit)
    fun tokenizeCard(card: CardModel, onSuccess: (String) -> Unit, onError: (Exception?) -> Unit)
}
