/*
 * Fetches the owner on each call and returns its view model store; a non-owner value throws
 * ClassCastException.
 */
package com.solsaren.poweredby.ui.cardlinking

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProducer(private val ownerProducer: () -> Any): () -> ViewModelStore {

    override fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore
}
