package com.solsaren.poweredby.core.nav

interface VoyageAnalyticsLogger {
    fun log(directions: VoyageMap.DirectionsNotFound)
}
