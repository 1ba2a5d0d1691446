/*
 * Text given as HTML, as plain text, or both; either may be null.
 */
package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class FormattedText(val htmlText: String?, val plainText: String?) : Parcelable
