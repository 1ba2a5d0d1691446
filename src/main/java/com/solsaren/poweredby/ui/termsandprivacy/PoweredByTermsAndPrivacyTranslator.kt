/*
 * Returns fixed web links for the terms of service, privacy policy and travel terms, without
 * reading the app state and never returning null.
 */
package com.solsaren.poweredby.ui.termsandprivacy

import dosh.core.redux.appstate.BaseAppState

class PoweredByTermsAndPrivacyTranslator : TermsAndPrivacyTranslator {
    override fun getTermsOfServiceUrl(state: BaseAppState): String? = "https://www.company.example/terms-of-service"
    override fun getPrivacy(state: BaseAppState): String? = "https://www.company.example/privacy-policy"
    override fun getTravelTermsOfServiceUrl(state: BaseAppState): String? = "https://www.company.example/travel-terms"
}
