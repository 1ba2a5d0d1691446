/*
 * Builds styled text by replacing every occurrence of a marker substring with a replacement string
 * and attaching fresh span objects to each replaced range. The resource-id overload resolves its
 * three strings and delegates to the CharSequence overload, which does the work.
 */
package com.solsaren.poweredby.ui.common.extensions

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned

import androidx.annotation.StringRes

fun Context.applySpans(
    @StringRes textResId: Int,
    @StringRes partResId: Int,
    @StringRes replaceResId: Int = partResId,
    vararg spanBuilders: () -> Any
): CharSequence {
    return applySpans(
        text = getString(textResId),
        textToReplace = getString(partResId),
        replace = getString(replaceResId),
        spanBuilders = *spanBuilders
    )
}

fun Context.applySpans(
    text: CharSequence,
    textToReplace: String,
    replace: String,
    vararg spanBuilders: () -> Any
): CharSequence {

    val spannableStringBuilder = SpannableStringBuilder()

    // Splitting yields one more part than there are markers, so a replacement follows every part
    // except the last. For example, "a*b*c" split on "*" gives three parts and two replacements.
    // Text without the marker is copied unchanged.
    val parts = text.split(textToReplace)

    val numParts = parts.size
    val lastPartIndex = numParts - 1

    parts.forEachIndexed { index, part ->

        spannableStringBuilder.append(part)
        val spanStartIndex = spannableStringBuilder.length

        if (index < lastPartIndex) {
            spannableStringBuilder.append(replace)

            // Each builder is called once per occurrence because one span object set again would
            // only move to the new range.
            spanBuilders.forEach { spanBuilder ->
                val span = spanBuilder()
                spannableStringBuilder.setSpan(
                    span,
                    spanStartIndex,
                    spanStartIndex + replace.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    return spannableStringBuilder
}
