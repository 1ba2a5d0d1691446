/*
 * Models a timed cash-back boost whose state is derived from the clock by stateAt. It is computed
 * once as the constructor default and again each time determinateState runs. Because state is a
 * var, code that keeps an instance across time must call determinateState before reading
 * isFinished. The time-range variant also formats its interval for display.
 */
package dosh.core.model

import android.content.Context
import android.os.Parcelable
import android.text.format.DateUtils
import dosh.core.utils.DateTimeProvider
import kotlinx.android.parcel.Parcelize
import org.joda.time.Interval

/**
 * A boost of a fixed cash back to [cashBack] during [interval]. [state] follows the clock only when
 * [determinateState] is called.
 */
sealed class CashBackAmplifiedDetails : Parcelable {
    abstract val interval: Interval
    abstract val cashBack: CashBackRepresentableDetails.CashBackFixedDetails?
    abstract var state: AmplifiedState

    val isFinished: Boolean
        get() = state == AmplifiedState.FINISHED

    fun determinateState() {
        state = stateAt(interval)
    }

    /** Shown as a running countdown to the end of the boost. */
    @Parcelize
    data class CashBackAmplifiedCountDown(
        override val interval: Interval,
        override val cashBack: CashBackRepresentableDetails.CashBackFixedDetails?,
        override var state: AmplifiedState = stateAt(interval)
    ) : CashBackAmplifiedDetails()

    /** Shown as the time range of the boost. */
    @Parcelize
    data class CashBackAmplifiedTimeRange(
        override val interval: Interval,
        override val cashBack: CashBackRepresentableDetails.CashBackFixedDetails?,
        override var state: AmplifiedState = stateAt(interval)
    ) : CashBackAmplifiedDetails() {

        fun getDescription(c: Context, isUpperCase: Boolean): CharSequence? {
            // Asks for the times of both ends together with abbreviated weekdays, formatted in the
            // context's locale.
            val flags = DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_WEEKDAY
            val range = DateUtils.formatDateRange(c, interval.startMillis, interval.endMillis, flags)
            return if (isUpperCase) range.uppercase() else range
        }
    }

    private companion object {
        /**
         * Returns UPCOMING when the interval starts after now and STARTED when now falls inside
         * it. Joda includes the start and excludes the end, so an interval ending exactly now is
         * FINISHED, while one starting exactly now is STARTED.
         */
        fun stateAt(interval: Interval): AmplifiedState {
            val now = DateTimeProvider.currentDateTime
            return when {
                interval.isAfter(now) -> AmplifiedState.UPCOMING
                interval.contains(now) -> AmplifiedState.STARTED
                else -> AmplifiedState.FINISHED
            }
        }
    }
}

enum class AmplifiedState { STARTED, UPCOMING, FINISHED }
