/*
 * Notified when a content feed item is viewed, with its analytics, which may be null.
 */
package com.solsaren.poweredby.ui.feed

import dosh.core.model.feed.Analytic

interface FeedImpressionTrackingListener {
    fun onContentFeedItemViewed(contentFeedAnalytics: List<Analytic>?)
}
