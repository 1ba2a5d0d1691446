/*
 * Parcelable top-level push payload that wraps exactly one CashBackRecieved message.
 */
package com.solsaren.poweredby.model.push

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DoshPushPayload(
    val cashBackReceived: CashBackRecieved
) : Parcelable
