/*
 * bindExpiration measures the time from DateTimeProvider's current time to the given end and
 * writes it as text, red once the end has passed and gray otherwise. bindExpirationAndModifier
 * replaces that end with the end of a boost that has started and then hands over to
 * bindExpiration.
 */
package com.solsaren.poweredby.ui.common.textviews

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import dosh.core.model.AmplifiedState
import dosh.core.model.CashBackRepresentableDetails
import dosh.core.utils.DateTimeProvider
import org.joda.time.DateTime
import org.joda.time.Period

/**
 * Pill with the time left before an offer ends; hidden when there is no end.
 */
class FormattedDateTimePillView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** FEED: compact "3d" / "5h" / "12m"; BRAND_DETAILS: the platform's relative phrase ("in 3 days"). */
    enum class ExpirationFormat { FEED, BRAND_DETAILS }

    /** SHORT: while a boost of the cash back runs, the pill counts down to the boost's end. */
    enum class ModifierFormat { SHORT }

    fun bindExpiration(expiration: DateTime?, format: ExpirationFormat) {
        if (expiration == null) {
            gone()
            return
        }
        visible()
        val now = DateTimeProvider.currentDateTime
        val delta = expiration.millis - now.millis
        // Negative gaps are clamped to zero so the unit counts below never go negative; the past
        // case is caught first by delta <= 0.
        val period = Period(delta.coerceAtLeast(0L))
        // A Period built from milliseconds holds only time fields, and the toStandard conversions
        // give totals; for 50 hours days is 2 and hours 50, for 90 minutes days is 0 and hours 1.
        val days = period.toStandardDays().days
        val hours = period.toStandardHours().hours
        val minutes = period.toStandardMinutes().minutes
        text = when {
            delta <= 0 -> context.getString(R.string.dosh_formatted_date_time_expired)
            // The platform phrase is given at minute resolution, before the compact units are
            // tried.
            format == ExpirationFormat.BRAND_DETAILS ->
                DateUtils.getRelativeTimeSpanString(expiration.millis, now.millis, DateUtils.MINUTE_IN_MILLIS)
            // The first unit with at least one whole count wins, truncated: 50 hours shows "2d",
            // 90 minutes "1h", 30 seconds the "now" string.
            days >= 1 -> "${days}d"
            hours >= 1 -> "${hours}h"
            minutes >= 1 -> "${minutes}m"
            else -> context.getString(R.string.dosh_formatted_date_time_now)
        }
        // Red marks a passed end, including exactly now; any future end is gray.
        setTextColor(ContextCompat.getColor(context, if (delta <= 0) R.color.dosh_red else R.color.dosh_manatee))
    }

    fun bindExpirationAndModifier(
        expiration: DateTime?,
        format: ExpirationFormat,
        cashBack: CashBackRepresentableDetails?,
        modifierFormat: ModifierFormat
    ) {
        // determinateState() is called on the modifier before its state is read; the boost is used
        // only in SHORT format and only when that state is STARTED.
        val boost = cashBack?.cashBackFixedDetails?.modifier?.takeIf {
            modifierFormat == ModifierFormat.SHORT && it.apply { determinateState() }.state == AmplifiedState.STARTED
        }
        // Without a usable boost, or when the boost has no interval end, the offer's own
        // expiration is used.
        bindExpiration(boost?.interval?.end ?: expiration, format)
    }
}
