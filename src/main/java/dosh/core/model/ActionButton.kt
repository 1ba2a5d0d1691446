/*
 * Parcelable buttons that pair a title, and for IconActionButton an icon, with a UrlAction.
 */
package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ActionButton(val title: String?, val action: UrlAction) : Parcelable

@Parcelize
data class IconActionButton(val icon: Image?, val title: String, val action: UrlAction) : Parcelable
