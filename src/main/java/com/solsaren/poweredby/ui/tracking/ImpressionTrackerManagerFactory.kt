/*
 * Builds an ImpressionTrackerManager for a given view tracker with the default 1000 ms window and
 * the system clock. The user id is read from the CAE provider afresh on each visibility update.
 */
package com.solsaren.poweredby.ui.tracking

import dosh.cae.CAEImpressionsTracker
import dosh.cae.CAEProvider
import javax.inject.Inject

class ImpressionTrackerManagerFactory @Inject constructor(
    private val caeImpressionsTracker: CAEImpressionsTracker,
    private val caeProvider: CAEProvider
) {

    fun getImpressionTrackerManager(impressionViewTracker: ImpressionViewTracker): ImpressionTrackerManager {
        return ImpressionTrackerManager(impressionViewTracker, caeImpressionsTracker, { caeProvider.userId })
    }
}
