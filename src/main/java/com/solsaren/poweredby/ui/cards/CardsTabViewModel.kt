/*
 * Connects the shared store to the cards tab. It subscribes when created, reduces each store state
 * to the accounts slice and copies that slice into LiveData fields the UI observes. User actions
 * go the other way as dispatched actions, and their results come back only through newState. The
 * subscription lasts until onCleared.
 */
package com.solsaren.poweredby.ui.cards

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import dosh.core.extensions.update
import dosh.core.model.Card
import dosh.core.redux.action.AccountsAndCardsAction
import dosh.core.redux.action.CardsAction
import dosh.core.redux.appstate.BaseAppState
import dosh.core.redux.appstate.LoadingType
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

class CardsTabViewModel(
    application: Application,
    private val store: StoreType<BaseAppState>,
    private val cardsTabTranslator: CardsTabTranslator
) : AndroidViewModel(application), StoreSubscriber<BaseAppState> {

    val cards = MutableLiveData<List<Card>>()
    val fullScreenLoading = MutableLiveData<Boolean>()
    val dotsLoading = MutableLiveData<Boolean>()
    val pullToRefreshLoading = MutableLiveData<Boolean>()
    val fullScreenError = MutableLiveData<Throwable>()
    val delinkModalError = MutableLiveData<Throwable>()
    val setCardNameModalError = MutableLiveData<Throwable>()

    init {
        store.subscribe(this)
    }

    /**
     * Runs the store's current state through newState, so the LiveData fields can be filled
     * without waiting for the next dispatch.
     */
    fun load() {
        newState(store.state)
    }

    fun editNickname(card: Card, cardName: String) {
        store.dispatch(CardsAction.SetCardName.Set(card, cardName))
    }

    fun delinkCard(card: Card) {
        store.dispatch(CardsAction.DeLink.Load(card))
    }

    fun errorModalHandled() {
        store.dispatch(CardsAction.ErrorHandled)
    }

    fun pullToRefresh() {
        store.dispatch(AccountsAndCardsAction.Refresh)
    }

    fun retry() {
        store.dispatch(AccountsAndCardsAction.Load)
    }

    /**
     * If the translator yields no accounts state, no field is touched and observers keep their
     * last values.
     */
    override fun newState(state: BaseAppState) {
        cardsTabTranslator.getAccountsAppState(state)?.let { accountsAppState ->
            cards.update(accountsAppState.cards)
            fullScreenLoading.update(accountsAppState.delink.loading)
            val loadingValue = accountsAppState.accountsLoading.isLoading
            // Only one loading flag changes per state. For example, type FETCH with isLoading
            // false clears dotsLoading and leaves pullToRefreshLoading as it was. Any other type
            // changes neither flag.
            when (accountsAppState.accountsLoading.type) {
                LoadingType.FETCH -> dotsLoading.update(loadingValue)
                LoadingType.REFRESH -> pullToRefreshLoading.update(loadingValue)
                else -> Unit
            }
            fullScreenError.update(accountsAppState.accountsError)
            delinkModalError.update(accountsAppState.delink.error)
            setCardNameModalError.update(accountsAppState.setCardName.error)
        }
    }

    /**
     * Unsubscribing here stops the store from calling newState on a cleared ViewModel and from
     * keeping a reference to it.
     */
    override fun onCleared() {
        super.onCleared()
        store.unsubscribe(this)
    }
}
