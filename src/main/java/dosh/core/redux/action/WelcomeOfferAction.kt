/*
 * ActivateWelcomeOffer carries the offer and whether it was reselected, with success and failure
 * reports and an error-handled acknowledgement; Reset and ModalShown carry nothing.
 */
package dosh.core.redux.action

import dosh.core.model.feed.WelcomeOfferDetails
import dosh.core.redux.DoshAction

sealed class WelcomeOfferAction : DoshAction {
    object Reset : WelcomeOfferAction()
    object ModalShown : WelcomeOfferAction()
    data class ActivateWelcomeOffer(val offer: WelcomeOfferDetails, val didReselect: Boolean) : WelcomeOfferAction()
    object ActivateWelcomeOfferSuccess : WelcomeOfferAction()
    data class ActivateWelcomeOfferFailed(val error: Throwable) : WelcomeOfferAction()
    object ActivateWelcomeOfferErrorHandled : WelcomeOfferAction()
}
