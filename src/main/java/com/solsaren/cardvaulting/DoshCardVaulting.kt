/*
 * Builds a card vault on top of PaymentGateway. init configures the gateway on an io thread and
 * hands the vault to onSuccess on the main thread. The vault then tokenizes a card or a CVV the
 * same way. Every gateway call goes through run, which subscribes a Single and keeps the
 * subscription in one CompositeSubscription, so cleanUp cancels all pending work and its
 * callbacks.
 */
package com.solsaren.cardvaulting

import androidx.fragment.app.Fragment
import dosh.core.model.CardModel
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import stubs.gateway.PaymentGateway

/**
 * Card vaulting through the payment gateway, set up with the client token the server issued.
 */
class DoshCardVaulting {

    fun createProviderForBraintree(fragment: Fragment, token: String) = Provider(token)

    class Provider(private val token: String) {
        /** Sets the gateway up off the main thread and hands back a ready vault on it. */
        fun init(onSuccess: (CardVaulting) -> Unit, onError: (Exception?) -> Unit) {
            val vault = GatewayCardVaulting(PaymentGateway(token))
            // The configure step returns an empty string only to fit run's String signature, and
            // that value is dropped.
            vault.run({ it.gateway.configure(); "" }, { onSuccess(vault) }, onError)
        }
    }

    private class GatewayCardVaulting(val gateway: PaymentGateway) : CardVaulting {
        private val subscriptions = CompositeSubscription()

        override fun cleanUp() = subscriptions.clear()

        override fun getCvvNonce(cvv: String?, onSuccess: (String) -> Unit, onError: (Exception?) -> Unit) =
            run({ it.gateway.tokenizeCvv(cvv.orEmpty()) }, onSuccess, onError)

        override fun tokenizeCard(card: CardModel, onSuccess: (String) -> Unit, onError: (Exception?) -> Unit) {
            // Appending two blanks keeps the destructuring from failing when expDate has no slash:
            // "12/25" gives month 12 and year 25, while "1225" gives month 1225 and an empty year.
            val (month, year) = card.expDate.split("/").map { it.trim() } + listOf("", "")
            run({ it.gateway.tokenizeCard(card.digitsOnlyNumber, month, year, card.cvv, card.zipCode) }, onSuccess, onError)
        }

        fun run(work: (GatewayCardVaulting) -> String, onSuccess: (String) -> Unit, onError: (Exception?) -> Unit) {
            // A Throwable that is not an Exception is wrapped, so onError always receives an
            // Exception.
            val subscription: Subscription = Single.fromCallable { work(this) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess(it) }, { onError(it as? Exception ?: Exception(it)) })
            subscriptions.add(subscription)
        }
    }
}
