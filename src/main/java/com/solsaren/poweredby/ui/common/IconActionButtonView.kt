/*
 * A button showing an optional remote icon and a title; every constructor inflates and styles it
 * through initialize. initialize turns on uniform autosizing of the title only when all three
 * autosize attributes are positive, and otherwise fixes the text at 16sp. With no attributes at
 * all, neither happens. One bind takes an IconActionButton model: it loads the icon with Glide and
 * routes clicks to the model's action, or hides the whole view when the model is null. The other
 * bind shows plain text with no icon. Both put the click listener on the whole view, replacing any
 * earlier one.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.getSp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.setScaleMode
import com.solsaren.poweredby.ui.common.extensions.visible
import dosh.core.model.IconActionButton
import dosh.core.model.UrlAction

class IconActionButtonView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        initialize(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize(attrs)
    }

    fun initialize(attrs: AttributeSet?) {
        ConstraintLayout.inflate(context, R.layout.dosh_icon_action_button, this)
        setBackgroundResource(R.drawable.dosh_brand_details_icon_action_button)
        setPadding(getDp(18), 0, getDp(18), 0)

        attrs?.let {
            val styledAttributes =
                context.obtainStyledAttributes(it, R.styleable.IconActionButtonView)
            val autoSizeTextType =
                styledAttributes.getInt(R.styleable.IconActionButtonView_autoSizeTextType, -1)
            val minTextSize =
                styledAttributes.getDimensionPixelSize(R.styleable.IconActionButtonView_autoSizeMinTextSize, -1)
            val maxTextSize =
                styledAttributes.getDimensionPixelSize(R.styleable.IconActionButtonView_autoSizeMaxTextSize, -1)

            if (autoSizeTextType > 0 && minTextSize > 0 && maxTextSize > 0) {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    findViewById<AppCompatTextView>(R.id.iconActionButtonText),
                    minTextSize,
                    maxTextSize,
                    getSp(1).toInt(),
                    TypedValue.COMPLEX_UNIT_PX
                )
            } else {
                findViewById<AppCompatTextView>(R.id.iconActionButtonText).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            }
            // Recycling must follow every read from styledAttributes.
            styledAttributes.recycle()
        }
    }

    fun bind(
        iconActionButton: IconActionButton?,
        onClickFunction: (action: UrlAction) -> Unit
    ) {
        if (iconActionButton != null) {
            visible()
            iconActionButton.icon?.let { icon ->
                findViewById<ImageView>(R.id.iconActionButtonIcon).visible()
                // Clearing the drawable first keeps a previously bound icon from showing while the
                // new one loads.
                findViewById<ImageView>(R.id.iconActionButtonIcon).setImageDrawable(null)
                val target = Glide
                    .with(findViewById<ImageView>(R.id.iconActionButtonIcon))
                    .load(icon.url)
                    .apply(RequestOptions().setScaleMode(icon.scalingMode))
                    .into(findViewById<ImageView>(R.id.iconActionButtonIcon))

                if (target == null) {
                    findViewById<ImageView>(R.id.iconActionButtonIcon).gone()
                }
            } ?: run {
                findViewById<ImageView>(R.id.iconActionButtonIcon).gone()
            }

            findViewById<AppCompatTextView>(R.id.iconActionButtonText).text =
                iconActionButton.title

            setOnClickListener {
                // The listener captures this model's action, so rebinding with another model
                // replaces it.
                onClickFunction(iconActionButton.action)
            }
        } else {
            gone()
        }
    }

    /**
     * The text-only variant always shows the view and hides the icon, whatever was bound before.
     */
    fun bind(text: String, onClick: () -> Unit) {
        visible()
        findViewById<ImageView>(R.id.iconActionButtonIcon).gone()
        findViewById<AppCompatTextView>(R.id.iconActionButtonText).text = text
        setOnClickListener {
            onClick()
        }
    }
}
