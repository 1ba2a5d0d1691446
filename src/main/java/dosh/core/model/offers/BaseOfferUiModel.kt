/*
 * Declares an open class with no members, so other classes may extend it.
 */
package dosh.core.model.offers

open class BaseOfferUiModel
