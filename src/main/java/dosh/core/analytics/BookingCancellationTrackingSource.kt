package dosh.core.analytics

/**
 * Where a booking cancellation was started from, as analytics report it.
 */
enum class BookingCancellationTrackingSource
