/*
 * A draggable view built from the toast layout and filled from a ToastInfo. Each of the three
 * constructors does the same setup: inflate the layout, set the drag direction to up, and send
 * window insets to rootCard. bind() styles the view either as an alert, with fixed colours and a
 * formatted body, or by the toast's theme.
 */
package com.solsaren.poweredby.ui.toast

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.DraggableScrollView
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.invisible
import com.solsaren.poweredby.ui.common.extensions.markOtBold
import com.solsaren.poweredby.ui.common.extensions.setFormattedText
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.utils.WindowInsetsHelper
import dosh.core.model.ToastTheme
import dosh.core.model.toast.AlertToastInfo
import dosh.core.model.toast.ToastInfo

class ToastView : DraggableScrollView {
    /**
     * Used by ToastManagerFactory to create the view in code.
     */
    constructor(context: Context?) : super(context) {
        inflate(getContext(), R.layout.dosh_toast_view, this)
        direction = DraggableScrollView.Direction.UP

        WindowInsetsHelper().apply {
            topViewForInsets = findViewById<CardView>(R.id.rootCard)
        }.handleInsets(this, false)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.dosh_toast_view, this)
        direction = DraggableScrollView.Direction.UP

        WindowInsetsHelper().apply {
            topViewForInsets = findViewById<CardView>(R.id.rootCard)
        }.handleInsets(this, false)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(getContext(), R.layout.dosh_toast_view, this)
        direction = DraggableScrollView.Direction.UP

        WindowInsetsHelper().apply {
            topViewForInsets = findViewById<CardView>(R.id.rootCard)
        }.handleInsets(this, false)
    }

    fun bind(toastInfo: ToastInfo) {
        // Invisible rather than gone, so the view is still measured and laid out before
        // ToastManager slides it in.
        invisible()

        // Alert toasts ignore the theme: the title is always shown in bold with the invalid
        // colour, on a white card.
        if (toastInfo is AlertToastInfo) {
            findViewById<TextView>(R.id.title).visible()

            findViewById<TextView>(R.id.title).text = toastInfo.title

            findViewById<TextView>(R.id.title).markOtBold()

            findViewById<TextView>(R.id.title).setTextColor(ContextCompat.getColor(context, R.color.dosh_support_invalid))

            findViewById<TextView>(R.id.toastBody).setTextColor(ContextCompat.getColor(context, R.color.dosh_core_medium_gray))

            // The alert body uses formattedBody, not body.
            findViewById<TextView>(R.id.toastBody).setFormattedText(toastInfo.formattedBody)

            findViewById<CardView>(R.id.rootCard).setCardBackgroundColor(ContextCompat.getColor(context, R.color.dosh_core_white))
        } else {
            // A null title is set to gone so it takes no space.
            toastInfo.title?.let {
                findViewById<TextView>(R.id.title).visible()
                findViewById<TextView>(R.id.title).text = it
            } ?: findViewById<TextView>(R.id.title).gone()

            findViewById<TextView>(R.id.toastBody).text = toastInfo.body

            // Because ToastManager reuses one view, any other theme keeps the previous toast's
            // colours; after a DARK toast, white text on the header colour stays.
            when (toastInfo.theme) {
                ToastTheme.LIGHT -> {
                    findViewById<TextView>(R.id.toastBody).setTextColor(ContextCompat.getColor(context, R.color.dosh_core_black))
                    findViewById<TextView>(R.id.title).setTextColor(ContextCompat.getColor(context, R.color.dosh_core_black))
                    findViewById<CardView>(R.id.rootCard).setCardBackgroundColor(ContextCompat.getColor(context, R.color.dosh_core_white))
                }
                ToastTheme.DARK -> {
                    findViewById<TextView>(R.id.toastBody).setTextColor(ContextCompat.getColor(context, R.color.dosh_core_white))
                    findViewById<TextView>(R.id.title).setTextColor(ContextCompat.getColor(context, R.color.dosh_core_white))
                    findViewById<CardView>(R.id.rootCard).setCardBackgroundColor(ContextCompat.getColor(context, R.color.dosh_core_header))
                }
                else -> {
                }
            }
        }
    }
}
