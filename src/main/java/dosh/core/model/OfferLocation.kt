/*
 * Parcelable venue details: an address and a phone whose parts are all nullable, and opening hours
 * keyed by calendarDayOfWeek with display strings.
 */
package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OfferLocation(val address: String?, val phone: Phone?) : Parcelable

@Parcelize
data class Phone(val countryCode: String?, val phoneNumber: String?, val displayablePhoneNumber: String?) : Parcelable

@Parcelize
data class HoursOfOperation(val calendarDayOfWeek: Int, val displayDay: String, val displayHours: String) : Parcelable
