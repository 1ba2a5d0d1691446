/*
 * Offer counts above one are shown; a delimiter follows the count only when additional info is
 * also non-null and non-empty.
 */
package com.solsaren.poweredby.ui.common

internal class BrandInfoViewHolderHelperUtil {

    companion object {

        fun shouldShowNumberOfOffers(numberOfOffers: Int): Boolean {
            return numberOfOffers > 1
        }

        fun shouldDelimiterAfterNumberOfOffers(numberOfOffers: Int, additionalInfo: String?): Boolean {
            return numberOfOffers > 1 && !additionalInfo.isNullOrEmpty()
        }
    }
}
