package dosh.cae.analytics

/**
 * Wraps the plain service that location events go through; no caller sends one yet.
 */
class LocationAnalyticsService(analyticsService: AnalyticsService)
