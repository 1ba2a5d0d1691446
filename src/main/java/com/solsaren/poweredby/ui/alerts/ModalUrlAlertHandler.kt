/*
 * Turns a URL alert's action into a deep-link destination and hands it to navigation.
 */
package com.solsaren.poweredby.ui.alerts

import com.solsaren.poweredby.core.nav.Destination
import com.solsaren.poweredby.core.nav.Voyage
import dosh.core.model.UrlAlert

/**
 * Allows perform url actions for modal ui.
 */
class ModalUrlAlertHandler(private val voyage: Voyage? = Voyage.instance) {

    fun handle(urlAlert: UrlAlert) {
        // When voyage is null, the call does nothing.
        voyage?.setSailTo(Destination.DeepLink(urlAlert.action))
    }
}
