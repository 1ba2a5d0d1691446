/*
 * Decides which visible impressions count as seen and reports them. The view tracker pushes the
 * visible list into onVisibleContentChanged, where each id gets an ImpressionTrackingEntry in
 * trackingMap. Entries advance on every update, and once an entry is TRACKED it is sent to the CAE
 * tracker, passed to onImpressionTracked and removed. onResume starts the view tracker and takes
 * an immediate snapshot. onPause stops it, dispatches every entry that has met the time window and
 * empties the map.
 */
package com.solsaren.poweredby.ui.tracking

import dosh.cae.CAEImpressionsTracker
import dosh.cae.event.ImpressionMetadata
import org.joda.time.DateTime

class ImpressionTrackerManager(
    private val impressionViewTracker: ImpressionViewTracker,
    private val caeImpressionsTracker: CAEImpressionsTracker,
    private val userIdProvider: () -> String,
    private val visibilityMinTimeWindow: Long = 1000L,
    private val currentTimeProvider: () -> DateTime = { DateTime.now() }
) :
    ImpressionTrackerListener {
    private val trackingMap: LinkedHashMap<String, ImpressionTrackingEntry> = LinkedHashMap()

    init {
        impressionViewTracker.impressionTrackerListener = this
    }

    var onImpressionTracked: ((trackedImpressionId: String) -> Unit)? = null

    override fun onVisibleContentChanged(impressions: List<ImpressionMetadata>) {
        val visibleEntriesMap = LinkedHashMap<String, Boolean>()
        impressions.forEach { impressionMetadata ->
            visibleEntriesMap[impressionMetadata.id] = true

            var trackingEntry = trackingMap[impressionMetadata.id]

            // Stamps the current user id onto the incoming metadata on every update.
            impressionMetadata.userId = userIdProvider()

            if (trackingEntry == null) {
                trackingEntry = ImpressionTrackingEntry(impressionMetadata.id, impressionMetadata, visibilityMinTimeWindow, currentTimeProvider)
                trackingMap[impressionMetadata.id] = trackingEntry
            }
            trackingEntry.visibilityHit(impressionMetadata)
        }

        val iterator = trackingMap.entries.iterator()
        while (iterator.hasNext()) {
            val (id, trackingEntry) = iterator.next()
            val isVisible = visibleEntriesMap[id] ?: false
            // An entry missing from this update may turn TRACKED here but is only sent on a later
            // visible update or at the onPause flush. With a 1000 ms window, an entry seen at 0
            // and 400 and gone at 1200 becomes TRACKED but stays in the map.
            if (!isVisible) {
                trackingEntry.visibilityMissed()
                continue
            }

            if (trackingEntry.state == ImpressionTrackingState.TRACKED) {
                trackImpressionEvent(trackingEntry)
                // Removing through the iterator is required while iterating, and it lets the same
                // id start a fresh entry if it appears again.
                iterator.remove()
            }
        }
    }

    fun onResume() {
        impressionViewTracker.startTracking()
        impressionViewTracker.trackContentChanges()
    }

    fun onPause() {
        impressionViewTracker.stopTracking()
        flushAndDispatch()
    }

    private fun flushAndDispatch() {
        trackingMap.forEach { (_, trackingEntry) ->
            trackingEntry.beforeFlushing()
            if (trackingEntry.state == ImpressionTrackingState.TRACKED) {
                trackImpressionEvent(trackingEntry)
            }
        }

        trackingMap.clear()
    }

    private fun trackImpressionEvent(trackingEntry: ImpressionTrackingEntry) {
        caeImpressionsTracker.trackImpressionEvent(trackingEntry.impressionMetadata)
        onImpressionTracked?.invoke(trackingEntry.impressionMetadata.id)
    }
}
