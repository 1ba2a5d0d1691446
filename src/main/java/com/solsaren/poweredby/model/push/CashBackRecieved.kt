/*
 * Parcelable push content describing received cash back, with display text, a logo Image and one
 * Button.
 */
package com.solsaren.poweredby.model.push

import android.os.Parcelable
import dosh.core.model.Image
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CashBackRecieved(
    val title: String,
    val detail: String,
    val logo: Image,
    val button: Button
) : Parcelable
