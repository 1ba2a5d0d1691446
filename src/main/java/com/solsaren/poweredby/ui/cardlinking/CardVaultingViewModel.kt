/*
 * Gives fragments card vaulting: it turns a CVV or a card into a string result through a
 * CardVaulting provider, which is built on first use and then reused. With no provider yet, it
 * dispatches a Braintree configuration fetch and waits in newState until the store's card-vaulting
 * state stops loading. It then builds the provider from the token. Provider and setup errors pass
 * through handleError, which records an analytics event first. onCleared unsubscribes from the
 * store and cleans up the provider.
 */
package com.solsaren.poweredby.ui.cardlinking

import android.app.Application
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import com.solsaren.cardvaulting.CardVaulting
import com.solsaren.cardvaulting.DoshCardVaulting
import dosh.cae.CAEAnalyticsService
import dosh.core.arch.redux.translator.LinkCardTranslator
import dosh.core.model.CardModel
import dosh.core.redux.action.CardVaultingAction
import dosh.core.redux.appstate.BaseAppState
import org.rekotlin.StoreSubscriber
import org.rekotlin.StoreType

abstract class CardVaultingViewModel(
    private val store: StoreType<out BaseAppState>,
    private val caeAnalyticsService: CAEAnalyticsService,
    application: Application,
    private val linkCardTranslator: LinkCardTranslator,
    private val doshCardVaulting: DoshCardVaulting = DoshCardVaulting()) : AndroidViewModel(application), StoreSubscriber<BaseAppState> {

    private var cardVaulting: CardVaulting? = null
    /**
     * Pending one-shot token callback, set only while getVault awaits a token; a second call made
     * before delivery replaces it.
     */
    private var onTokenCallback: ((String?, Throwable?) -> Unit)? = null

    /**
     * Subclasses overriding newState must call super, or a pending token callback is never
     * delivered.
     */
    @CallSuper
    override fun newState(state: BaseAppState) {
        onTokenCallback?.let { callback ->
            val cardVaultingAppState = linkCardTranslator.getCardVaultingState(state)

            // A null translated state or one still loading leaves the callback pending; it is
            // cleared before invoking so a later state update cannot deliver it twice.
            cardVaultingAppState?.takeIf { !it.isLoadingBraintreeToken }?.let {
                onTokenCallback = null
                callback.invoke(
                    cardVaultingAppState.braintreeToken,
                    cardVaultingAppState.braintreeTokenError
                )
            }
        }
    }

    @CallSuper
    override fun onCleared() {
        store.unsubscribe(this)
        cardVaulting?.cleanUp()
    }

    fun getCvvNonce(fragment: Fragment, cvv: String?, onSuccess: (String) -> Unit, onError: (Exception?) -> Unit) {
        // Both setup failures and CVV failures are routed through handleError, so each failure is
        // tracked.
        getVault(fragment, { vault ->
            vault.getCvvNonce(cvv, onSuccess, { ex -> handleError(onError, ex) })
        }, { ex -> handleError(onError, ex) })
    }

    fun tokenizeCard(fragment: Fragment, card: CardModel, onSuccess: (String) -> Unit, onError: (Exception?) -> Unit) {
        getVault(fragment, { vault ->
            vault.tokenizeCard(card, onSuccess, { ex -> handleError(onError, ex) })
        }, { ex -> handleError(onError, ex) })
    }

    private fun getVault(fragment: Fragment, onSuccess: (CardVaulting) -> Unit, onError: (Exception?) -> Unit) {
        cardVaulting?.let {
            onSuccess.invoke(it)
        } ?: run {
            // Wait for the Braintree token from the store, then set up the vault with it
            onTokenCallback = { token, error ->
                token?.let {
                    // If the state carries both a token and an error, both branches run and
                    // onError may be called alongside setup.
                    doshCardVaulting.createProviderForBraintree(fragment, token)
                        .init({
                            cardVaulting = it
                            onSuccess.invoke(it)
                        }, { ex -> onError.invoke(ex) })
                }

                error?.let {
                    onError.invoke(Exception(it))
                }
            }

            // Dispatched after the callback is stored, so the resulting state update finds a
            // callback waiting.
            store.dispatch(CardVaultingAction.FetchBraintreeConfiguration)
        }
    }

    private fun handleError(onError: (Exception?) -> Unit, ex: Exception?) {
        caeAnalyticsService.trackBrainTreeApiError()
        onError(ex)
    }
}
