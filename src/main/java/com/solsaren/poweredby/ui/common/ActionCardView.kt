/*
 * Inflates the dosh_action_card layout into a card and lets callers fill in a title icon, a title,
 * a formatted body and up to two action buttons. Each setter looks up its child view by id on
 * every call, and a null icon or button model hides the matching view. Button clicks hand that
 * button's UrlAction to a lambda from the caller, so this view never acts on the action itself.
 * The constructor sets elevation, corner radius and a white background once.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.addRipple
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.dp
import com.solsaren.poweredby.ui.common.extensions.setConstraintMinWidth
import com.solsaren.poweredby.ui.common.extensions.setFormattedText
import com.solsaren.poweredby.ui.common.extensions.setImageBase64
import dosh.core.model.ActionButton
import dosh.core.model.Base64Image
import dosh.core.model.FormattedText
import dosh.core.model.UrlAction

class ActionCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : CardView(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.dosh_action_card, this)

        // Passes the container, a 0.5 percent and 20 dp of padding to setConstraintMinWidth, which
        // sizes the primary button against the card's ConstraintLayout. The layout must already be
        // inflated on the line above, or both lookups would find nothing.
        findViewById<Button>(R.id.primaryActionButton).run {
            setConstraintMinWidth(
                container = this@ActionCardView.findViewById<ConstraintLayout>(R.id.actionCardContainer),
                percent = 0.5f,
                subtractPadding = 20.dp
            )
        }

        cardElevation = 8.dp.toFloat()
        radius = 14.dp.toFloat()
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.dosh_core_white))
    }

    fun setTitleIcon(titleIconBase64: Base64Image?) {
        // A null image skips setImageBase64 and hides the icon with gone() instead.
        titleIconBase64?.let { findViewById<ImageView>(R.id.titleIcon)?.setImageBase64(titleIconBase64) }
            ?: findViewById<ImageView>(R.id.titleIcon)?.gone()
    }

    fun setTitleText(title: String) {
        findViewById<TextView>(R.id.title)?.text = title
    }

    fun setBodyText(body: FormattedText) = findViewById<TextView>(R.id.body)?.setFormattedText(body)

    fun setPrimaryActionButton(button: ActionButton?, clickListener: (UrlAction) -> Unit) {
        button?.let {
            findViewById<Button?>(R.id.primaryActionButton)?.run {
                text = button.title
                // The listener captures the button passed to this call, so a later call replaces
                // both the label and the action that is reported.
                setOnClickListener { clickListener.invoke(button.action) }
            }
        } ?: findViewById<Button?>(R.id.primaryActionButton)?.gone()
    }

    fun setSecondaryActionButton(button: ActionButton?, clickListener: (UrlAction) -> Unit) {
        button?.let {
            findViewById<Button>(R.id.secondaryActionButton)?.text = button.title
            findViewById<Button>(R.id.secondaryActionButton)?.setOnClickListener {
                clickListener.invoke(button.action)
            }
            // Unlike the primary button, the secondary button also gets addRipple on each non-null
            // call.
            findViewById<Button>(R.id.secondaryActionButton)?.addRipple()
        } ?: findViewById<Button?>(R.id.secondaryActionButton)?.gone()
    }
}
