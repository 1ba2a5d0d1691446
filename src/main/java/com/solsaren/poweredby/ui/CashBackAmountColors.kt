/*
 * Maps each cash-back amount state to a color resource: pending, failed and cancelled amounts use
 * medium gray, while succeeded and withdrawn amounts use black.
 */
package com.solsaren.poweredby.ui

import androidx.annotation.ColorRes
import com.solsaren.poweredby.R

enum class CashBackAmountColors(@param:ColorRes val color: Int) {
    PENDING(R.color.dosh_core_medium_gray),
    SUCCEEDED(R.color.dosh_core_black),
    WITHDRAW(R.color.dosh_core_black),
    FAILURE(R.color.dosh_core_medium_gray),
    CANCELLED(R.color.dosh_core_medium_gray)
}
