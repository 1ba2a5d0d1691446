/*
 * Parcelable holder for the success modal's title, message and button text.
 */
package com.solsaren.poweredby.ui.cardlinking

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LinkCardSuccessData(
    val title: String,
    val message: String,
    val button: String
) : Parcelable
