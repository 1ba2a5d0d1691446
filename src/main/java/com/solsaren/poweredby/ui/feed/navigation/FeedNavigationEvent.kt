/*
 * Feed navigation events: the search screen being shown or closed.
 */
package com.solsaren.poweredby.ui.feed.navigation

enum class FeedNavigationEvent { SEARCH_DISPLAYED, SEARCH_CLOSED }
