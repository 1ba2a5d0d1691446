package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The card being entered. [match] is the network the number belongs to, so it is recomputed
 * (with [DoshCardMatch.of]) whenever [number] changes.
 */
@Parcelize
data class CardModel(
    val number: String = "",
    val expDate: String = "",
    val cvv: String = "",
    val zipCode: String = "",
    val match: DoshCardMatch = DoshCardMatch.of(number)
) : Parcelable {
    val digitsOnlyNumber: String
        get() = number.filter { it.isDigit() }
}
