/*
 * Reports a failed image load, identified only by its url.
 */
package dosh.core.redux.action

import dosh.core.redux.DoshAction

sealed class AccountsAction : DoshAction {
    data class ImageLoadErrorAction(val url: String) : AccountsAction()
}
