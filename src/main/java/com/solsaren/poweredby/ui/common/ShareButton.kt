/*
 * Inflates the share-button layout into itself and offers calls that set the click action, the
 * label text and color, and show or hide two groups of children. Each call finds its child by id,
 * so the layout must contain every referenced id. The two visibility properties only touch views
 * when assigned, so their initial values leave the inflated layout as it is.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible

class ShareButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.dosh_share_button, this)
    }

    /**
     * Only taps on the frame run onClick, and each call replaces the frame's earlier listener.
     */
    fun setOnShareButtonClickListener(onClick: () -> Unit) {
        findViewById<FrameLayout>(R.id.shareButtonFrame).setOnClickListener {
            onClick.invoke()
        }
    }

    fun updateShareButtonText(shareText: String?) {
        findViewById<TextView>(R.id.shareButtonText).text = shareText
    }

    /**
     * This expects a color resource id rather than a color value, and resolves it against this
     * view's context.
     */
    fun updateShareButtonTextColor(@ColorRes colorRes: Int) {
        val color = ContextCompat.getColor(context, colorRes)
        findViewById<TextView>(R.id.shareButtonText).setTextColor(color)
    }

    /**
     * Later setting isShareButtonVisible to true shows the icon again.
     */
    fun hideShareIcon() {
        findViewById<ImageView>(R.id.shareButtonIcon).gone()
    }

    var isShareButtonVisible: Boolean = true
        set(value) {
            field = value
            if (value) {
                findViewById<FrameLayout>(R.id.shareButtonFrame).visible()
                findViewById<TextView>(R.id.shareButtonText).visible()
                findViewById<ImageView>(R.id.shareButtonIcon).visible()

            } else {
                findViewById<FrameLayout>(R.id.shareButtonFrame).gone()
                findViewById<TextView>(R.id.shareButtonText).gone()
                findViewById<ImageView>(R.id.shareButtonIcon).gone()
            }
        }

    /**
     * This toggles the divider, title and description together, and leaves the button views
     * unchanged.
     */
    var isShareDescriptionVisible: Boolean = false
        set(value) {
            field = value
            if (value) {
                findViewById<View>(R.id.shareBottomDivider).visible()
                findViewById<TextView>(R.id.shareTitle).visible()
                findViewById<TextView>(R.id.shareDescription).visible()

            } else {
                findViewById<View>(R.id.shareBottomDivider).gone()
                findViewById<TextView>(R.id.shareTitle).gone()
                findViewById<TextView>(R.id.shareDescription).gone()
            }
        }

}
