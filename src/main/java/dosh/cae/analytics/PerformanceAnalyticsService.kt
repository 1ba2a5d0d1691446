package dosh.cae.analytics

/**
 * Reports performance measurements (see dosh.core.arch.performance.CAEPerformanceDispatcher).
 */
class PerformanceAnalyticsService(dao: AnalyticsProvidersDAO) : AnalyticsService(dao)
