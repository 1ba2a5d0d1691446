package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * How much cash back an offer gives: a fixed amount (possibly boosted for a while) or a range.
 * [display] and [label] are the server's summary; [analyticAmount] and [analyticType] go to
 * analytics.
 */
@Parcelize
data class CashBackRepresentableDetails(
    val display: String?,
    val label: String?,
    val analyticAmount: Float,
    val analyticType: String,
    val cashBackFixedDetails: CashBackFixedDetails?,
    val cashBackRangeDetails: CashBackRangeDetails?
) : Parcelable {

    @Parcelize
    data class CashBackFixedDetails(
        val display: String,
        val label: String?,
        val modifier: CashBackAmplifiedDetails?
    ) : Parcelable {

        private val activeBoost: CashBackFixedDetails?
            get() = modifier?.takeIf { it.state == AmplifiedState.STARTED }?.cashBack

        /**
         * The amount shown: while a boost is running (and [withModifier]), the boosted amount.
         */
        fun getDetailsDisplay(withModifier: Boolean = true): String =
            activeBoost?.takeIf { withModifier }?.getDetailsDisplay() ?: display

        /**
         * The base amount (struck through, only while a boost runs) and the amount in force.
         */
        val cashBackDisplayBeforeAndActive: Pair<String?, String?>
            get() = activeBoost?.let { Pair(display, it.getDetailsDisplay()) } ?: Pair(null, display)
    }

    @Parcelize
    data class CashBackRangeDetails(
        val display: String?,
        val label: String?,
        val min: CashBackFixedDetails,
        val max: CashBackFixedDetails
    ) : Parcelable
}
