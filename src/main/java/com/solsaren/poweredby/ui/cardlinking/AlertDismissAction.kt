/*
 * Callable run when an alert is dismissed: clears the fragment's alert callback, then triggers the
 * activity's back press.
 */
package com.solsaren.poweredby.ui.cardlinking

import androidx.fragment.app.FragmentActivity

internal class AlertDismissAction(
    private val activity: FragmentActivity,
    private val fragment: LinkCardFragment,
    private val error: Throwable
) : () -> Unit {

    override fun invoke() {
        fragment.alertModalCallback = null
        activity.onBackPressed()
    }
}
