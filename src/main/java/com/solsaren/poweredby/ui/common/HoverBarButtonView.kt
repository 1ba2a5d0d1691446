/*
 * Inflates the hover bar button layout into itself on construction. bind then writes the model's
 * two messages into their TextViews and sets the callback as the inner button's click listener.
 * Each lookup uses a safe call, so an id missing from the layout just skips that step.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.solsaren.poweredby.R

class HoverBarButtonView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        View.inflate(context, R.layout.dosh_hover_bar_button, this)
    }

    fun bind(uiModel: HoverBarButtonUiModel, callback: () -> Unit) {
        findViewById<TextView>(R.id.buttonMessage)?.apply {
            text = uiModel.buttonMessage
        }
        findViewById<TextView>(R.id.innerButton)?.apply {
            text = uiModel.innerButtonMessage
        }
        findViewById<TextView>(R.id.innerButton)?.apply {
            // Only the inner button gets the listener; the surrounding bar has none set here.
            setOnClickListener {
                callback.invoke()
            }
        }
    }
}
