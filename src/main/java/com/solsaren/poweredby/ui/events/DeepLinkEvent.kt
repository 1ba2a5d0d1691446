/*
 * Wraps a UrlAction so it can be passed along as one event value.
 */
package com.solsaren.poweredby.ui.events

import dosh.core.model.UrlAction

data class DeepLinkEvent(val action: UrlAction)
