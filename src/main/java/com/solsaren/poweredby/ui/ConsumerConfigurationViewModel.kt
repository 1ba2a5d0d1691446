/*
 * Publishes the rewards program name from the store's app state as LiveData. The view model
 * subscribes to the store when it is constructed and unsubscribes in onCleared, so every state
 * update is passed through rootStateTranslator until the view model is cleared.
 */
package com.solsaren.poweredby.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dosh.core.arch.redux.translator.RootStateTranslator
import dosh.core.extensions.update
import dosh.core.redux.appstate.PoweredByAppState
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

internal class ConsumerConfigurationViewModel(
    private val store: StoreType<PoweredByAppState>,
    private val rootStateTranslator: RootStateTranslator
) : ViewModel(),  StoreSubscriber<PoweredByAppState> {

    /**
     * Starts as an empty string, which observers see until the first state arrives.
     */
    private val _rewardsProgramNameLiveData = MutableLiveData<String>("")
    val rewardsProgramNameLiveData: LiveData<String> = _rewardsProgramNameLiveData

    var uiOptions: PoweredByUiOptions? = null

    init {
        store.subscribe(this)
    }

    override fun newState(state: PoweredByAppState) {
        _rewardsProgramNameLiveData.update(rootStateTranslator.getProgramName(state))
    }

    override fun onCleared() {
        super.onCleared()
        store.unsubscribe(this)
    }
}
