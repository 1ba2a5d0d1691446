package com.solsaren.poweredby.ui.feed

/**
 * Hook the feed view model calls when a detail (sub) feed opens.
 */
interface FeedViewModelUtil {
    fun detailFeedOpened()
}
