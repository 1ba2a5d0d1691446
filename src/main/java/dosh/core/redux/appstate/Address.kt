/*
 * A city, state and postal code, any of which may be null.
 */
package dosh.core.redux.appstate

data class Address(val city: String?, val state: String?, val postalCode: String?)
