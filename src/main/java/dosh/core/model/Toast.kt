/*
 * A toast's optional title, message, duration and theme; only title is nullable.
 */
package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Toast(val title: String?, val message: String, val duration: Long, val theme: ToastTheme) : Parcelable

enum class ToastTheme { LIGHT, DARK, ERROR }
