/*
 * Wraps welcome offer details so a list differ can tell which entries match and which changed.
 * Comparing an Item with any other wrapper type returns false.
 */
package com.solsaren.poweredby.ui.feed.viewholders.welcomeoffer.modal

import dosh.core.model.feed.WelcomeOfferDetails
import dosh.core.ui.common.Differentiator

sealed class WelcomeOfferItemWrapper : Differentiator {
    data class Item(val item: WelcomeOfferDetails) : WelcomeOfferItemWrapper() {
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return if (instance is Item) {
                // Identity is the id alone, so an offer with an edited title still counts as the
                // same entry.
                instance.item.id == item.id
            } else false
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return if (instance is Item) {
                instance.item == item
            } else false
        }
    }
}
