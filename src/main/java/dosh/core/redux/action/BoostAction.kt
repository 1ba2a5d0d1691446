package dosh.core.redux.action

import dosh.core.model.OfferItemActivationDetails
import dosh.core.redux.DoshAction

sealed class BoostAction : DoshAction {
    data class Activation(val offerItemActivationDetails: OfferItemActivationDetails) : BoostAction()
    data class ProductOfferActivation(val offerItemActivationDetails: OfferItemActivationDetails) : BoostAction()
    /** The activation was refused; the offer shows as not activated again. */
    data class ActivationFailed(val activationId: String, val error: Throwable) : BoostAction()
    object BoostEducationShownAction : BoostAction()
}
