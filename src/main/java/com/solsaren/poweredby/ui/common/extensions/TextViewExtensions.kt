/*
 * Styles and fills TextViews: it manages the input-filter array, shows or hides views based on
 * content, renders feed descriptors as plain labels or rounded colored pills, formats cash-back
 * amounts and labels, turns HTML or formatted text into tappable links, and shrinks text to fit
 * the view width. Several helpers compare a themed color resource with its default value to detect
 * customization, and prefer the customized color when the two differ. The functions do not depend
 * on each other. Each one writes text, typeface, colors or spans straight onto the receiver, so a
 * later call overwrites what an earlier one set.
 */
package com.solsaren.poweredby.ui.common.extensions

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.DoshLinkMovementMethod
import dosh.core.model.CashBackRepresentableDetails
import dosh.core.model.DynamicColor
import dosh.core.model.FormattedText
import dosh.core.model.feed.Descriptor
import dosh.core.model.feed.PillStyle

/**
 * Pill corner radius, handed to GradientDrawable as a float.
 */
private val CORNER_RADIUS = 10.dp
private const val BACKGROUND_ALPHA = 13

/**
 * The interactive color counts as customized when its resolved value differs from the default
 * resource, and is then returned. Otherwise the subtitle action color is used, and that includes a
 * customization that happens to equal the default value.
 */
private fun View.getActionButtonColor(): Int {
    return if (ContextCompat.getColor(this.context, R.color.dosh_core_interactive) != ContextCompat.getColor(this.context, R.color.dosh_core_interactive_default)) {
        ContextCompat.getColor(this.context, R.color.dosh_core_interactive)
    } else {
        ContextCompat.getColor(this.context, R.color.dosh_subtitle_action)
    }
}

/**
 * Appends to a copy of the current array only when the filter is non-null and not already present
 * by equals, so repeated calls never stack duplicates. A null or already present filter leaves the
 * filters untouched.
 */
fun TextView.addInputFilter(filter: InputFilter?) {
    val filters = mutableListOf<InputFilter?>()
    if (filter != null && !this.filters.contains(filter)) {
        filters.addAll(this.filters)
        filters.add(filter)
        this.filters = filters.toTypedArray()
    }
}

/**
 * Rebuilds the array without every element equal to the filter, so all duplicates are removed; the
 * array is reassigned even when nothing matched.
 */
fun TextView.removeInputFilter(filter: InputFilter?) {
    if (filter == null) {
        return
    }
    val filters = mutableListOf<InputFilter?>()
    for (current in this.filters) {
        if (filter != current) {
            filters.add(current)
        }
    }
    this.filters = filters.toTypedArray()
}

fun TextView.removeInputFilters() {
    this.filters = emptyArray()
}

/**
 * Null hides the view with gone(); an empty string still counts as text and makes the view
 * visible.
 */
fun TextView.setTextOrGone(textToSet: String?) {
    if (textToSet != null) {
        text = textToSet
        visible()
    } else {
        gone()
    }
}

/**
 * Card strings render as medium 11sp text with no background, pills as bold 12sp text on a rounded
 * colored drawable, and null or any other descriptor type hides the view.
 */
fun TextView.applyDescriptor(descriptor: Descriptor?) {
    when (descriptor) {
        is Descriptor.ContentFeedItemCardString -> {
            visible()
            text = descriptor.text
            background = null
            // Falls back to the platform typeface when the bundled font resource cannot be found.
            typeface = try {
                ResourcesCompat.getFont(context, R.font.dosh_font_medium)
            } catch (e: Resources.NotFoundException) {
                Typeface.DEFAULT
            }
            textSize = 11f
        }
        is Descriptor.FeedItemPill -> {
            visible()
            text = descriptor.text
            val textColor: Int
            val backgroundColor: Int
            // A customized primary color overrides the per-style pill colors
            if (ContextCompat.getColor(context.applicationContext, R.color.dosh_core_primary) != ContextCompat.getColor(context.applicationContext, R.color.dosh_core_primary_default)) {
                textColor = android.R.color.white
                backgroundColor = R.color.dosh_core_primary
            } else {
                // DARK_PURPLE gets caribbean-green text, while GREEN, PINK and any other style get
                // white text, each on its own background color.
                when (descriptor.style) {
                    PillStyle.GREEN -> {
                        textColor = android.R.color.white
                        backgroundColor = R.color.dosh_light_green
                    }
                    PillStyle.DARK_PURPLE -> {
                        textColor = R.color.dosh_caribbean_green
                        backgroundColor = R.color.dosh_dark_purple_pill
                    }
                    PillStyle.PINK -> {
                        textColor = android.R.color.white
                        backgroundColor = R.color.dosh_froly
                    }
                    else -> {
                        textColor = android.R.color.white
                        backgroundColor = R.color.dosh_pill_purple
                    }
                }
            }
            setTextColor(ContextCompat.getColor(context.applicationContext, textColor))
            // A new GradientDrawable is built on every call, so each view gets its own background
            // instance.
            val bgDrawable = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context.applicationContext, backgroundColor))
                cornerRadius = CORNER_RADIUS.toFloat()
            }
            background = bgDrawable
            typeface = try {
                ResourcesCompat.getFont(context, R.font.dosh_font_bold)
            } catch (e: Resources.NotFoundException) {
                Typeface.DEFAULT_BOLD
            }
            textSize = 12f
        }
        else -> {
            gone()
        }
    }
}

fun TextView.applyCashBackRepresentableDetails(details: CashBackRepresentableDetails) {
    // Fixed details take precedence over range details. A range fills the template with the min
    // and max display strings, and when neither is set the text becomes empty.
    val textToDisplay = when {
        details.cashBackFixedDetails != null -> details.cashBackFixedDetails?.getDetailsDisplay()
        details.cashBackRangeDetails != null -> context.getString(
            R.string.dosh_cash_back_range_template,
            details.cashBackRangeDetails?.min?.getDetailsDisplay(),
            details.cashBackRangeDetails?.max?.getDetailsDisplay()
        )
        else -> ""
    }
    text = textToDisplay
}

fun TextView.applyCashBackLabel(details: CashBackRepresentableDetails) {
    // Uses the same precedence as the details text. The generic cash-back string appears only when
    // both details are null, and a null label on the chosen details sets null text.
    val textToDisplay: String? = when {
        details.cashBackFixedDetails != null -> details.cashBackFixedDetails?.label
        details.cashBackRangeDetails != null -> details.cashBackRangeDetails?.label
        else -> context.getString(R.string.dosh_cash_back)
    }
    text = textToDisplay
}

/**
 * Colors only the first occurrence of spanText, searched case-sensitively from index 0, and a
 * blank or absent spanText leaves the text untouched. Example: with text "Earn 5% back" and
 * spanText "5%", start is 5 and the span covers [5, 7).
 */
fun TextView.setForegroundColorSpan(spanText: String, @ColorRes color: Int) {
    val start: Int = if (spanText.isNotBlank()) {
        text.indexOf(spanText, 0)
    } else {
        -1
    }
    if (start != -1) {
        // The builder copies the current text, so spans already on it stay alongside the new one.
        val spannable = SpannableStringBuilder(text)
        val span = ForegroundColorSpan(ContextCompat.getColor(context, color))
        spannable.setSpan(span, start, start + spanText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = spannable
    }
}

/**
 * Uses the core module's bold font and falls back to the platform bold typeface when that font is
 * missing.
 */
fun TextView.markOtBold() {
    typeface = try {
        ResourcesCompat.getFont(context, dosh.core.R.font.dosh_font_bold)
    } catch (e: Resources.NotFoundException) {
        Typeface.DEFAULT_BOLD
    }
}

/**
 * Sets the given HTML string to the text view enabling anchor tag handling.
 *
 * @param html HTML string
 */
fun TextView.setHTMLText(html: String) {
    setLinkTextColor(ContextCompat.getColor(this.context, R.color.dosh_core_primary))
    // The movement method is what makes the URLSpans parsed from anchor tags react to taps.
    movementMethod = LinkMovementMethod.getInstance()
    text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        HtmlCompat.fromHtml(
            html,
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
    } else {
        HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}

fun TextView.setFormattedText(formattedText: FormattedText?, linkClickCallback: ((url: String) -> Unit)? = null) {
    // HTML wins over plainText, and only the HTML path sets the link color and the custom movement
    // method. Plain text, or a null formattedText shown as empty, leaves the previous movement
    // method in place.
    val displayText = formattedText?.let { text ->
        text.htmlText?.let { html ->
            this.setLinkTextColor(ContextCompat.getColor(this.context, R.color.dosh_core_primary))
            movementMethod = DoshLinkMovementMethod.getInstance()
            HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } ?: text.plainText
    } ?: ""

    // Copying into a SpannableString keeps the parsed spans and makes them mutable, so each
    // URLSpan can be swapped in place.
    val spannable = SpannableString(displayText)
    for (urlSpan in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
        val start = spannable.getSpanStart(urlSpan)
        val end = spannable.getSpanEnd(urlSpan)
        // The original span is removed before the replacement is attached over the same range, so
        // each link keeps a single click handler.
        spannable.removeSpan(urlSpan)
        spannable.setSpan(object : URLSpan(urlSpan.url) {
            override fun onClick(widget: View) {
                // invoke returns Unit, never null, so the default URLSpan action runs only when no
                // callback was given. With a callback, tapping a link passes its url string to the
                // callback instead of the default handling.
                linkClickCallback?.invoke(urlSpan.url) ?: super.onClick(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Forces underlining on top of the default link styling.
                ds.isUnderlineText = true
            }
        }, start, end, 0)
    }

    text = spannable
}

fun TextView.setTextWithInlineLinks(spannable: Spannable?) {
    // Makes URLSpans already inside the spannable react to taps; a null spannable clears the text.
    isClickable = true
    setLinksClickable(true)
    movementMethod = LinkMovementMethod.getInstance()
    setLinkTextColor(ContextCompat.getColor(this.context, R.color.dosh_core_primary))
    text = spannable
}

fun TextView.setTextWithAutoSize(
    text: String,
    @DimenRes minSizeSpRes: Int = R.dimen.dosh_card_title_text_size_default_min,
    @DimenRes maxSizeSpRes: Int = R.dimen.dosh_card_title_text_size_default_max
) {
    // Both dimensions are converted to whole pixels, and all sizing below works in px.
    val minTextSize = resources.getDimensionPixelSize(minSizeSpRes)
    val maxTextSize = resources.getDimensionPixelSize(maxSizeSpRes)

    ellipsize = TextUtils.TruncateAt.END
    // Starts from the largest size on every call, so a shrink from earlier text does not carry
    // over to new text.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize.toFloat())
    this.text = text

    // When the view is laid out and no layout is pending, the width is known and the text shrinks
    // now; otherwise the same loop waits for the next layout pass.
    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
        // The copied Paint is used only for measuring and is kept in step with textSize after each
        // decrement.
        val textPaint = Paint(paint)

        // Shrinks one pixel at a time until the text is narrower than the view or the size reaches
        // the minimum. Example: with max 20px, min 14px, a 100px-wide view, and text measuring
        // 105px at 18px and 98px at 17px, sizes 20, 19, 18 and 17 are checked and 17 is kept. Text
        // still too wide at 14px stays at 14px.
        while (textSize > minTextSize && !textFits(this, textPaint, text)) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1)
            textPaint.textSize = textSize
        }
    } else {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removing itself first makes the listener run once, on the first layout change
                // after this call.
                view.removeOnLayoutChangeListener(this)

                val textPaint = Paint(paint)
                while (textSize > minTextSize && !textFits(this@setTextWithAutoSize, textPaint, text)) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1)
                    textPaint.textSize = textSize
                }
            }
        })
    }
}

fun TextView.changeTextColorToActionButtonColors() {
    setTextColor(this.getActionButtonColor())
}

/**
 * Compares the measured width with the view's total width and treats an exact match as not
 * fitting.
 */
private fun textFits(textView: TextView, paint: Paint, text: String): Boolean {
    val textWidth = paint.measureText(text)
    return textWidth < textView.width
}

fun TextView.setUnderlined() {
    // ORs the flag in so the other paint flags stay set.
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

fun TextView.setDynamicColorContrast(backgroundDynamicColor: DynamicColor) {
    // Black text when the background's darkText check is true for this context, white otherwise.
    val textColor =
        if (backgroundDynamicColor.darkText(context)) R.color.dosh_core_black else android.R.color.white

    setTextColor(ContextCompat.getColor(this.context, textColor))
}
