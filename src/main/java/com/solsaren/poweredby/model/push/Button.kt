/*
 * Parcelable push model holding only the title text of a cash-back message's button.
 */
package com.solsaren.poweredby.model.push

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Button(
    val title: String
) : Parcelable
