package dosh.core.model.offers

import dosh.core.model.CashBackRepresentableDetails
import dosh.core.model.OfferItemActivationDetails
import org.joda.time.DateTime

/**
 * An offer as far as its cash back, boost activation and end date go.
 */
interface OfferRepresentable {
    val activationDetails: OfferItemActivationDetails?
    val cashBack: CashBackRepresentableDetails
    val expiration: DateTime?
}
