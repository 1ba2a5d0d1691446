/*
 * Supplies fixed configuration: endpoint URLs pinned to the Prod environment, a thread repository
 * built from caller-supplied dependencies, and constant defaults for interceptors, debug settings
 * and card vaulting. Each function holds no state and only forwards its arguments or returns a
 * fixed value, so calls can happen in any order.
 */
package com.solsaren.poweredby

import android.content.Context
import com.solsaren.network.apollo.ApolloUtility
import com.solsaren.network.preconditions.PoweredBySessionPrecondition
import com.solsaren.network.preconditions.PoweredByTokenPrecondition
import com.solsaren.network.threading.RxApolloUtility
import com.solsaren.network.threading.RxPoweredByThreadRepository
import dosh.cae.CAEImpressionsTracker
import dosh.cae.CAEProvider
import dosh.core.ApplicationId
import dosh.core.Environment
import dosh.core.PartnerType
import dosh.core.SDKUrlFactory
import dosh.core.deeplink.DeepLinkManager
import dosh.core.model.DebugSettings
import okhttp3.Interceptor
import rx.Scheduler

object PoweredByConfigurationProvider {
    const val DOSH_CARD_VAULTING_MODULE = "DOSH_CARD_VAULTING_MODULE"

    /**
     * The environment is always Prod, so only the application ID and partner type change the
     * GraphQL URL; the CAE URL below follows the same rule.
     */
    fun getGraphQLBaseUrl(applicationId: ApplicationId, partnerType: PartnerType): String =
        SDKUrlFactory.getGQLEndpointUrl(applicationId, Environment.Prod, partnerType)

    fun getCAEBaseUrl(applicationId: ApplicationId, partnerType: PartnerType): String =
        SDKUrlFactory.getCAEEndpointUrl(applicationId, Environment.Prod, partnerType)

    /**
     * Passes all eight dependencies straight to the constructor in the same order, with no
     * caching, so each call builds a new repository.
     */
    fun getThreadRepository(
        rxApolloUtility: RxApolloUtility,
        apolloUtility: ApolloUtility,
        mainScheduler: Scheduler,
        sessionPrecondition: PoweredBySessionPrecondition,
        caeProvider: CAEProvider,
        caeImpressionsTracker: CAEImpressionsTracker,
        tokenPrecondition: PoweredByTokenPrecondition,
        deepLinkManager: DeepLinkManager
    ) = RxPoweredByThreadRepository(
        rxApolloUtility,
        apolloUtility,
        mainScheduler,
        sessionPrecondition,
        caeProvider,
        caeImpressionsTracker,
        tokenPrecondition,
        deepLinkManager
    )

    /**
     * The context argument is ignored and the list is always empty.
     */
    fun getInterceptors(context: Context): List<Interceptor> = emptyList()

    fun getDebugSettings(): DebugSettings = DebugSettings(false)

    fun isCardVaultingAllowedWhenModulePresent(): Boolean = true
}
