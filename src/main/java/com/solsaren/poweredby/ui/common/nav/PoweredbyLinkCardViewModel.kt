/*
 * A link-card view model that, after a card is linked, tells the host app through its callback
 * interface. It sends the callback only if "card_link_success" is registered as a supported SDK
 * callback. Every constructor argument goes straight to LinkCardViewModel.
 */
package com.solsaren.poweredby.ui.common.nav

import android.app.Application

import androidx.fragment.app.FragmentActivity

import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.ui.cardlinking.LinkCardViewModel

import dosh.cae.CAEAnalyticsService
import dosh.cae.analytics.CardLinkingAnalyticsService
import dosh.core.SupportedCallbacksManager
import dosh.core.arch.redux.translator.FeatureTranslator
import dosh.core.arch.redux.translator.LinkCardTranslator
import dosh.core.arch.redux.translator.TravelTranslator
import dosh.core.arch.utils.IGlobalPreferences
import dosh.core.redux.appstate.PoweredByAppState

import org.rekotlin.StoreType

internal class PoweredbyLinkCardViewModel(
    application: Application,
    store: StoreType<out PoweredByAppState>,
    globalPreferences: IGlobalPreferences,
    cardLinkingAnalyticsService: CardLinkingAnalyticsService,
    caeAnalyticsService: CAEAnalyticsService,
    featureTranslator: FeatureTranslator,
    linkCardTranslator: LinkCardTranslator,
    travelTranslator: TravelTranslator
) : LinkCardViewModel(application, store, globalPreferences, cardLinkingAnalyticsService, caeAnalyticsService, featureTranslator, linkCardTranslator, travelTranslator) {

    /**
     * super is not called, so this body replaces the base class's handling, and activity is not
     * used here.
     */
    override fun onCardLinked(activity: FragmentActivity) {
        if (SupportedCallbacksManager.isSdkCallbackSupported("card_link_success")) {
            // The callback carries no payload. If the SDK instance, dependencies, deep-link
            // handler or callback interface is null, nothing is sent.
            PoweredByDosh.instance?.dependencies?.deepLinkHandler?.doshCallbackInterface?.onCallBackTrigger(
                "card_link_success",
                null
            )
        }
    }
}
