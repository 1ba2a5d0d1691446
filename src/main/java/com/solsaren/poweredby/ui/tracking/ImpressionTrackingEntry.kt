/*
 * Per-impression state machine. A hit moves NOT_VISIBLE to VISIBLE, VISIBLE becomes TRACKED once
 * it has lasted at least visibilityMinTimeWindow ms, and TRACKED never changes. The manager calls
 * visibilityHit or visibilityMissed on each update, and beforeFlushing before the final dispatch.
 */
package com.solsaren.poweredby.ui.tracking

import dosh.cae.event.ImpressionMetadata
import org.joda.time.DateTime

data class ImpressionTrackingEntry(
    private val id: String,
    var impressionMetadata: ImpressionMetadata,
    private val visibilityMinTimeWindow: Long,
    private val currentTimeProvider: () -> DateTime = { DateTime.now() }
) {
    var state: ImpressionTrackingState = ImpressionTrackingState.NOT_VISIBLE
        private set
    private var lastTrackedTime: DateTime = currentTimeProvider()
    // Milliseconds since the entry last became VISIBLE, because lastTrackedTime is reset only on
    // the NOT_VISIBLE to VISIBLE step.
    private val deltaTimeInMs get() = currentTimeProvider().millis - lastTrackedTime.millis

    fun visibilityHit(newImpressionMetadata: ImpressionMetadata) {
        impressionMetadata = newImpressionMetadata
        state = when (state) {
            ImpressionTrackingState.NOT_VISIBLE -> {
                lastTrackedTime = currentTimeProvider()
                ImpressionTrackingState.VISIBLE
            }
            ImpressionTrackingState.VISIBLE -> {
                // With a 1000 ms window and visibility starting at 5000, a hit at 5999 stays
                // VISIBLE and a hit at 6000 becomes TRACKED.
                if (deltaTimeInMs >= visibilityMinTimeWindow) {
                    ImpressionTrackingState.TRACKED
                } else {
                    ImpressionTrackingState.VISIBLE
                }
            }
            ImpressionTrackingState.TRACKED -> {
                ImpressionTrackingState.TRACKED
            }
        }
    }

    fun visibilityMissed() {
        state = when (state) {
            ImpressionTrackingState.NOT_VISIBLE -> {
                ImpressionTrackingState.NOT_VISIBLE
            }
            ImpressionTrackingState.VISIBLE -> {
                // A sighting shorter than the window falls back to NOT_VISIBLE, so the next hit
                // restarts the timer from zero.
                if (deltaTimeInMs >= visibilityMinTimeWindow) {
                    ImpressionTrackingState.TRACKED
                } else {
                    ImpressionTrackingState.NOT_VISIBLE
                }
            }
            ImpressionTrackingState.TRACKED -> {
                ImpressionTrackingState.TRACKED
            }
        }
    }

    fun beforeFlushing() {
        if (state == ImpressionTrackingState.VISIBLE && deltaTimeInMs >= visibilityMinTimeWindow) {
            state = ImpressionTrackingState.TRACKED
        }
    }
}
