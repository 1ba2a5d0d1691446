package com.solsaren.poweredby.ui.alerts

import com.solsaren.poweredby.ui.common.modals.ModalFragment

/**
 * For showing modal fragments overlaying activity UI.
 */
interface DoshModalFragmentLauncher {
    /**
     * Implementations decide how the modal is attached; callers only pass the fragment.
     */
    fun show(modal: ModalFragment)
}
