/*
 * Turns an image URL that the error modal rejected into an AccountsAction.ImageLoadErrorAction and
 * dispatches it to the shared store.
 */
package com.solsaren.poweredby.ui.common.modals

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import dosh.core.redux.action.AccountsAction
import dosh.core.redux.appstate.BaseAppState
import org.rekotlin.StoreType

internal class ErrorModalViewModel(val store: StoreType<out BaseAppState>, application: Application) : AndroidViewModel(application) {

    fun onImageURLInvalid(url: String) {
        store.dispatch(AccountsAction.ImageLoadErrorAction(url))
    }
}
