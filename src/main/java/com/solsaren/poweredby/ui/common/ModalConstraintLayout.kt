/*
 * A ConstraintLayout that asks for focus once created and keeps directional focus searches inside
 * itself. Each constructor marks it focusable and posts requestFocus so the request runs later
 * from the message queue. Both focusSearch overrides pass the parent's result through
 * findNextFocus. That walks up the candidate's parent chain and returns the candidate only if this
 * layout is one of its ancestors. Otherwise, or for a null candidate, it returns this layout
 * itself.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class ModalConstraintLayout : ConstraintLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        isFocusable = true
        post { requestFocus() }
    }

    override fun focusSearch(direction: Int): View? {
        return findNextFocus(super.focusSearch(direction))
    }

    override fun focusSearch(focused: View?, direction: Int): View? {
        return findNextFocus(super.focusSearch(focused, direction))
    }

    // Keeps focus inside this layout: anything that isn't a descendant falls back to this view
    private fun findNextFocus(nextFocusedView: View?): View {
        return if (nextFocusedView != null) {
            var nextFocusedViewIsOurChild = false
            var parent = nextFocusedView.parent
            // Example: a button inside a nested child layout reaches this view after two steps up
            // and is accepted; a view elsewhere in the window reaches the root with a null parent
            // and is rejected.
            while (parent != null) {
                if (parent == this) {
                    nextFocusedViewIsOurChild = true
                    break
                }
                parent = parent.parent
            }
            if (nextFocusedViewIsOurChild) nextFocusedView else this
        } else {
            this
        }
    }
}
