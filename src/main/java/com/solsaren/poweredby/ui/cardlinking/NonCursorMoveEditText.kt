/*
 * Any selection change away from the end is replaced by a collapsed selection at the end;
 * setSelection calls this method again with both ends at the length, and only that call reaches
 * the superclass.
 */
package com.solsaren.poweredby.ui.cardlinking

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Edit field whose cursor always stays at the end of its text.
 */
open class NonCursorMoveEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        val length = text?.length ?: 0
        if (selStart != length || selEnd != length) {
            setSelection(length)
            return
        }
        super.onSelectionChanged(selStart, selEnd)
    }
}
