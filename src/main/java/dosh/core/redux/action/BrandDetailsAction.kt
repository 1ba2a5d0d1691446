/*
 * Reports a press on a participating location's phone number, identified by its list position.
 */
package dosh.core.redux.action

import dosh.core.redux.DoshAction

sealed class BrandDetailsAction : DoshAction {
    data class ParticipatingLocationPhoneNumberPressed(val position: Int) : BrandDetailsAction()
}
