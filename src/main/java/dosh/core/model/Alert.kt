/*
 * Two parcelable alert shapes under one sealed type: UrlAlert has action and cancel labels plus an
 * optional UrlAction, and BasicAlert has a single button.
 */
package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

sealed class Alert : Parcelable

@Parcelize
data class UrlAlert(
    val title: String,
    val body: String,
    val actionButton: String,
    val cancelButton: String,
    val action: UrlAction?
) : Alert()

@Parcelize
data class BasicAlert(val title: String, val body: String, val button: String) : Alert()
