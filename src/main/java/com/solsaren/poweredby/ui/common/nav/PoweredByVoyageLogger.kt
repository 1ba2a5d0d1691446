/*
 * Sends Voyage's directions-not-found events to the analytics service as their message text. When
 * the service is null, the events are dropped.
 */
package com.solsaren.poweredby.ui.common.nav

import com.solsaren.poweredby.core.nav.VoyageAnalyticsLogger
import com.solsaren.poweredby.core.nav.VoyageMap

import dosh.cae.CAEAnalyticsService

internal class PoweredByVoyageLogger(
    private val analytics: CAEAnalyticsService?
) : VoyageAnalyticsLogger {
    override fun log(directions: VoyageMap.DirectionsNotFound) {
        analytics?.trackVoyageDirectionsNotFound(directions.message)
    }
}
