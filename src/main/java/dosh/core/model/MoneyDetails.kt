/*
 * A display string paired with an integer amount.
 */
package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MoneyDetails(val display: String, val amount: Int) : Parcelable
