/*
 * Turns the education screen being shown into one action dispatched to the injected rekotlin store
 * that holds the app state.
 */
package com.solsaren.poweredby.ui.boost

import androidx.lifecycle.ViewModel
import dosh.core.redux.action.BoostAction
import dosh.core.redux.appstate.BaseAppState
import javax.inject.Inject
import org.rekotlin.StoreType

internal class BoostEducationViewModel @Inject constructor(private val store: StoreType<out BaseAppState>) : ViewModel() {
    fun onShown() {
        store.dispatch(BoostAction.BoostEducationShownAction)
    }
}
