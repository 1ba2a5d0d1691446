/*
 * An RxJava error callback that discards every error it receives.
 */
package com.solsaren.poweredby.ui.feed

import rx.functions.Action1

internal object MapOfferViewedErrorHandler : Action1<Throwable> {
    override fun call(error: Throwable) {
        // Errors are ignored.
    }
}
