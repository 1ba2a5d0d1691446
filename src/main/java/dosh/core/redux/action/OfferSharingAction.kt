/*
 * Initialize carries an OfferSharingSource, the type OfferSharingAppState holds; Reset carries
 * nothing.
 */
package dosh.core.redux.action

import dosh.core.model.offers.OfferSharingSource
import dosh.core.redux.DoshAction

sealed class OfferSharingAction : DoshAction {
    data class Initialize(val source: OfferSharingSource) : OfferSharingAction()
    object Reset : OfferSharingAction()
}
