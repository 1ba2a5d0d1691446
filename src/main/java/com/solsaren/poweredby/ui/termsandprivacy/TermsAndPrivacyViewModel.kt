/*
 * Each action reads the store's current state, asks the translator for the matching legal-document
 * link and passes any non-null link to the navigation delegate; a null link does nothing. The
 * delegate can be replaced through the constructor and by default opens the link via Voyage.
 */
package com.solsaren.poweredby.ui.termsandprivacy

import androidx.lifecycle.ViewModel
import com.solsaren.poweredby.core.nav.Voyage
import dosh.core.redux.appstate.BaseAppState
import org.rekotlin.StoreType

class TermsAndPrivacyViewModel(
    private val store: StoreType<out BaseAppState>,
    private val termsAndPrivacyTranslator: TermsAndPrivacyTranslator,
    private val navigationDelegate: (String) -> Unit = defaultNavigationDelegate
) : ViewModel() {

    companion object {
        /**
         * With no Voyage instance the link is not opened.
         */
        private val defaultNavigationDelegate: (String) -> Unit = { webLink: String ->
            Voyage.instance?.openWebLink(webLink)
        }
    }

    fun navigateToTermsOfService() {
        termsAndPrivacyTranslator.getTermsOfServiceUrl(store.state)?.let {
            navigationDelegate(it)
        }
    }

    fun navigateToPrivacyPolicy() {
        termsAndPrivacyTranslator.getPrivacy(store.state)?.let {
            navigationDelegate(it)
        }
    }

    fun navigateToTravelTermsOfService() {
        termsAndPrivacyTranslator.getTravelTermsOfServiceUrl(store.state)?.let {
            navigationDelegate(it)
        }
    }
}
