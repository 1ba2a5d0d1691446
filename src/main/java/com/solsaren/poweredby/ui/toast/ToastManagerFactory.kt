/*
 * Returns the ToastManager for a root ViewGroup, adding a full-width ToastView with a manager
 * stored in its tag on first use and reusing that tag's manager later; a null or non-ViewGroup
 * root gives null.
 */
package com.solsaren.poweredby.ui.toast

import android.view.View
import android.view.ViewGroup
import com.solsaren.poweredby.R

object ToastManagerFactory {
    fun getToastManager(rootView: View?): ToastManager? {
        if (rootView !is ViewGroup) return null

        var toastView: ToastView? = rootView.findViewById(R.id.toastView)
        val toastManager: ToastManager?
        if (toastView == null) {
            toastView = ToastView(rootView.context).apply { id = R.id.toastView }

            val toastViewLP = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rootView.addView(toastView, toastViewLP)

            toastManager = ToastManager(toastView)
            toastView.tag = toastManager
        } else {
            // Null if the tag holds no ToastManager.
            toastManager = toastView.tag as? ToastManager
        }

        return toastManager
    }
}
