/*
 * Maps app state to each legal-document link; null means there is no link to open.
 */
package com.solsaren.poweredby.ui.termsandprivacy

import dosh.core.redux.appstate.BaseAppState

interface TermsAndPrivacyTranslator {
    fun getTermsOfServiceUrl(state: BaseAppState): String?
    fun getPrivacy(state: BaseAppState): String?
    fun getTravelTermsOfServiceUrl(state: BaseAppState): String?
}
