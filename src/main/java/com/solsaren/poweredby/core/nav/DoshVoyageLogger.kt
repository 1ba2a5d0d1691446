/*
 * Reports each navigation request that had no directions to analytics, sending only the result's
 * message.
 */
package com.solsaren.poweredby.core.nav

import dosh.cae.CAEAnalyticsService

class DoshVoyageLogger(
    private val analytics: CAEAnalyticsService
) : VoyageAnalyticsLogger {

    override fun log(directions: VoyageMap.DirectionsNotFound) {
        analytics.trackVoyageDirectionsNotFound(directions.message)
    }
}
