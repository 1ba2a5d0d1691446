/*
 * Shows the card-security alert modal and reports a view event to the card-linking analytics
 * service when the fragment is created. The Builder stores the analytics service and passes it to
 * the fragment in createDialog. For voyage-based display it instead hands the modal data to a
 * navigation destination.
 */
package com.solsaren.poweredby.ui.cardlinking

import android.os.Bundle
import com.solsaren.poweredby.R
import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import com.solsaren.poweredby.ui.alerts.DoshAlertModalFragment
import dosh.cae.analytics.CardLinkingAnalyticsService

class CardSecurityModalFragment(
    private val cardLinkingAnalyticsService: CardLinkingAnalyticsService) : DoshAlertModalFragment() {
    override fun getTopLeftLabelString(): String = getString(R.string.dosh_close)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cardLinkingAnalyticsService.addCardSecurityViewed()
    }

    class Builder: DoshAlertModalFragment.Builder() {
        /**
         * setCardLinkingAnalyticsService must be called before createDialog, because reading this
         * unset lateinit field throws.
         */
        private lateinit var cardLinkingAnalyticsService: CardLinkingAnalyticsService

        fun setCardLinkingAnalyticsService(cardLinkingAnalyticsService: CardLinkingAnalyticsService): Builder {
            this.cardLinkingAnalyticsService = cardLinkingAnalyticsService
            return this
        }

        override fun createDialog(): DoshAlertModalFragment {
            return CardSecurityModalFragment(
                    cardLinkingAnalyticsService
            )
        }

        override fun showWithVoyage() {
            Voyage.instance?.setSailTo(Destination.CardSecurityModal(getAlertModalData()))
        }
    }
}
