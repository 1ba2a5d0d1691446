/*
 * Fragment helpers that run their work only when the fragment has a view or an attached activity,
 * and otherwise do nothing.
 */
package com.solsaren.poweredby.ui.common.extensions

import android.view.View

import androidx.fragment.app.Fragment

import com.solsaren.poweredby.ui.utils.UiUtil

internal fun Fragment.withViews(delegate: View.() -> Unit) {
    view?.let(delegate)
}

fun Fragment.hideKeyboard(viewToClearFocus: View? = null) {

    activity?.apply {
        viewToClearFocus?.clearFocus()
        UiUtil.hideKeyboard(this)
    }
}
