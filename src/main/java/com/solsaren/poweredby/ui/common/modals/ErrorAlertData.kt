package com.solsaren.poweredby.ui.common.modals

import android.os.Parcelable

import androidx.annotation.DrawableRes

import kotlinx.android.parcel.Parcelize

/**
 * Class storing data for displaying an error alert
 */
@Parcelize
data class ErrorAlertData(
    val cancelable: Boolean = true,
    val title: String? = null,
    val message: String? = null,
    @DrawableRes val imageResId: Int? = null,
    val imageUrl: String? = null,
    val primaryButtonText: String? = null,
    val secondaryButtonText: String? = null,
    val draggable: Boolean = true,
    val topLeftLabelText: String? = null,
    var isInChildFragmentManager: Boolean = false
) : Parcelable
