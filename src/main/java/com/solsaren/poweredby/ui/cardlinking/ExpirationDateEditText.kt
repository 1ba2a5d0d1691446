/*
 * An EditText for a card expiry date as month/year text that reformats typing through its own
 * input filter and key handler. Each insertion passes through filter, which pads a leading 2-9
 * with a zero, adds a slash at position 2, and drops a zero typed after a leading zero of the
 * month or year, or a month above 12. The built-in key handler deletes back past a trailing slash
 * and sets inTransaction so filter lets its setText through untouched. Key listeners set after
 * construction are stored and run from that handler instead of replacing it.
 */
package com.solsaren.poweredby.ui.cardlinking

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import com.solsaren.poweredby.ui.common.extensions.addInputFilter

class ExpirationDateEditText : NonCursorMoveEditText, InputFilter {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Caller's listener, run first inside the built-in handler before the divider check.
     */
    private var outerKeyListener: View.OnKeyListener? = null
    var inTransaction = false
    /**
     * Until true, setOnKeyListener installs the built-in handler on the view; afterwards it only
     * records the caller's listener.
     */
    var initialized = false

    init {
        inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
        addInputFilter(this)

        setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                val text: Editable? = this@ExpirationDateEditText.text
                if (text != null) {
                    inTransaction = true
                    outerKeyListener?.onKey(v, keyCode, event)

                    val endsWithDivider = text.isNotEmpty() && text.last() == '/'

                    // Deleting right after the divider removes the divider and the digit before it
                    val consumed = if (keyCode == KeyEvent.KEYCODE_DEL && endsWithDivider && event.action == KeyEvent.ACTION_DOWN) {
                        // Example: "12/" becomes "1", and because inTransaction is set the filter
                        // does not add the slash back.
                        setText(text.subSequence(0, text.length - 2).toString())
                        true
                    } else {
                        false
                    }

                    inTransaction = false
                    return consumed
                }
                return false
            }
        })

        initialized = true
    }

    override fun setOnKeyListener(listener: View.OnKeyListener?) {
        if (initialized) {
            outerKeyListener = listener
        } else {
            super.setOnKeyListener(listener)
        }
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        if (inTransaction) {
            // The key handler is rewriting the text itself
            return null
        }
        var newend = end

        val builder = SpannableStringBuilder(source)

        // Example: typing "3" into an empty field gives "03", then the divider step below makes it
        // "03/".
        if (dstart == 0) {
            // If the starting digit is a 2-9 then insert a zero before it
            if (builder.isNotEmpty()) {
                val cStart = builder[0]
                if (cStart in '2'..'9') {
                    builder.insert(0, "0")
                    newend += 1
                }
            }
        }

        // When the edit reaches position 2, make sure a "/" divider sits there
        val replen = dend - dstart
        // True when the edited range covers position 2; firstDivPos is that position measured
        // inside builder.
        if (dstart - replen <= 2 && dstart + newend - replen >= 2) {
            val firstDivPos = 2 - dstart
            if (firstDivPos == newend) {
                builder.insert(firstDivPos, "/")
                newend += 1
            } else if (firstDivPos in 0..(newend - 1) && builder[firstDivPos] != '/') {
                builder.insert(firstDivPos, "/")
                newend += 1
            }
        }

        // The whole text after this edit, used only for the month check.
        val full = SpannableStringBuilder(dest).replace(dstart, dend, builder, start, newend).toString()

        // Returning an empty string discards the typed input, leaving the field unchanged.
        return if (doubleZero(builder, dest, dstart) || greaterThanMax(full)) {
            ""
        } else {
            builder
        }
    }

    /**
     * A zero typed at position 1 or 4 right after a zero at position 0 or 3.
     */
    private fun doubleZero(s: SpannableStringBuilder, dest: Spanned, dstart: Int) =
            s.isNotEmpty() && s[0] == '0' && ((dstart == 1 && dest[0] == '0') || (dstart == 4 && dest[3] == '0'))

    /**
     * A month starting with 1 must be followed by 0-2, so "13" is rejected.
     */
    private fun greaterThanMax(updated: String) = updated.length >= 2 && updated[0] == '1' && (updated[1] < '0' || updated[1] > '2')
}
