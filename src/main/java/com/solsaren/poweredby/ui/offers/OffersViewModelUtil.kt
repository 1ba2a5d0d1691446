package com.solsaren.poweredby.ui.offers

/**
 * Hook the offers view model calls when the offers map opens.
 */
interface OffersViewModelUtil {
    fun offersMapOpened()
}
