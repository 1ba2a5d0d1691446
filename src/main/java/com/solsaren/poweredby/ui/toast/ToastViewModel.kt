/*
 * Turns the store's error state into one toast at a time for the UI. It subscribes to the store
 * when it is built and publishes the first pending toast message on each new state. The view
 * confirms a shown toast through onToastShown, which dispatches ToastDisplayed, and the view model
 * unsubscribes when cleared.
 */
package com.solsaren.poweredby.ui.toast

import androidx.lifecycle.ViewModel
import com.solsaren.poweredby.ui.utils.SingleLiveEvent
import dosh.core.arch.redux.translator.ToastTranslator
import dosh.core.model.Toast
import dosh.core.redux.action.ToastAction.ToastDisplayed
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.ErrorAppState
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

class ToastViewModel(
        private val store: StoreType<out BaseAppState>,
        private val toastTranslator: ToastTranslator
) : ViewModel(), StoreSubscriber<BaseAppState> {

    val toastLiveData: SingleLiveEvent<Toast?> = SingleLiveEvent()

    init {
        store.subscribe(this)
    }

    override fun newState(state: BaseAppState) {
        val errorAppState: ErrorAppState? = toastTranslator.getErrorAppState(state)
        // Null when there is no error state or its toast list is empty, so observers are also told
        // that no toast is pending.
        toastLiveData.value = errorAppState?.toastMessages?.firstOrNull()
    }

    fun onToastShown() {
        store.dispatch(ToastDisplayed)
    }

    override fun onCleared() {
        super.onCleared()
        store.unsubscribe(this)
    }
}
