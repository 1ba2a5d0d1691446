package dosh.core.model.toast

import dosh.core.model.FormattedText
import dosh.core.model.ToastTheme

/**
 * A toast to show; [duration] is how long (ms) it stays before sliding out.
 */
open class ToastInfo(val title: String?, val body: String, val duration: Long, val theme: ToastTheme)

/**
 * An alert toast: a bold title over a formatted body; the theme does not apply.
 */
class AlertToastInfo(
    title: String,
    val formattedBody: FormattedText?,
    duration: Long,
    theme: ToastTheme
) : ToastInfo(title, formattedBody?.plainText.orEmpty(), duration, theme)
