/*
 * Holds the image, text, button labels and dismissal settings of an alert modal as one immutable
 * value; every property has a default, so callers name only the ones they change.
 */
package com.solsaren.poweredby.ui.alerts

import android.os.Parcelable
import android.view.Gravity
import androidx.annotation.DrawableRes
import com.solsaren.poweredby.ui.common.ActionButtonsView
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AlertModalData(
    val imageUrl: String? = null,
    @DrawableRes val imageResId: Int? = null,
    val shouldHideImage: Boolean = false,
    val title: String? = null,
    val message: String? = null,
    val messageGravity: Int = Gravity.LEFT,
    val primaryButtonText: String? = null,
    val secondaryButtonText: String? = null,
    val tertiaryButtonText: String? = null,
    val dismissible: Boolean = true,
    val dismissibleType: DoshAlertModalFragment.AlertDismissibleType = DoshAlertModalFragment.AlertDismissibleType.Dismissible,
    val addSystemInsets: Boolean = false,
    val orientation: ActionButtonsView.Orientation? = null,
    val shouldPopWhenDismissed: Boolean = true
) : Parcelable
