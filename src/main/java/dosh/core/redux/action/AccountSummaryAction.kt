/*
 * Carries the user's display name and profile image, either of which may be null.
 */
package dosh.core.redux.action

import dosh.core.redux.DoshAction

sealed class AccountSummaryAction : DoshAction {
    data class UserUpdateAccountSummaryAction(val userDisplayName: String?, val userProfileImage: String?) : AccountSummaryAction()
}
