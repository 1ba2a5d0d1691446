/*
 * Keeps at most one spinner dialog open per instance. show builds a dialog only when none is held,
 * and hide dismisses the held one and clears the reference so the next show builds a fresh dialog.
 */
package com.solsaren.poweredby.ui.common.dialogs

import androidx.fragment.app.FragmentActivity

class LoadingDialogUtil {

    private var loadingDialog: FullScreenSpinnerDialog? = null

    companion object {
        val TAG = LoadingDialogUtil::class.java.simpleName
    }

    fun updateLoading(
        loading: Boolean,
        activity: FragmentActivity,
        tag: String
    ) {
        if (loading) show(activity, tag) else hide()
    }

    fun show(
        activity: FragmentActivity,
        tag: String
    ) {
        if (loadingDialog != null) {
            return
        }

        loadingDialog = FullScreenSpinnerDialog.show(activity, tag)
    }

    fun hide() {
        // Dismissing with state loss allowed lets hide run even after the activity's state has
        // been saved.
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }
}
