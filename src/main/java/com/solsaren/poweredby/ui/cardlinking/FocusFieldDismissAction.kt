/*
 * On modal dismissal, clears the fragment's alert callback, then refocuses the previously focused
 * field, if one exists, and shows the keyboard.
 */
package com.solsaren.poweredby.ui.cardlinking

internal class FocusFieldDismissAction(
    private val listener : SecurityInfoClickListener,
    private val focusedField : NonCursorMoveEditText?
) : () -> Unit {

    override fun invoke() {
        listener.fragment.alertModalCallback = null
        focusedField?.let {
            it.requestFocus()
            listener.fragment.showKeyboardIfHidden()
        }
    }
}
