/*
 * Text view that shows the time left until an expiration as one compact unit, such as 3d, 5h or
 * 12m, after a calendar icon. updateExpiration works out the remaining milliseconds and draws them
 * at once. When the mode asks for it, it also starts a countdown timer that redraws on each tick.
 * The timer is cancelled on each new call and when the view leaves the window.
 */
package com.solsaren.poweredby.ui.boost

import android.content.Context
import android.graphics.Typeface
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.solsaren.poweredby.DoshResourcesCompat
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.common.extensions.getDp
import com.solsaren.poweredby.ui.common.extensions.getSp
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import dosh.core.utils.DateTimeProvider
import org.joda.time.DateTime
import org.joda.time.Period

internal class BoostExpiration : AppCompatTextView {
    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init() }

    /**
     * Places the drawable at the left of the text; 0 removes it.
     */
    @DrawableRes
    var calendarResId: Int = 0
        set(value) {
            field = value
            setCompoundDrawablesWithIntrinsicBounds(field, 0, 0, 0)
        }

    private var countDownTimer: CountDownTimer? = null

    /**
     * A null time hides the view, and a time in the past draws as expired.
     */
    fun updateExpiration(expirationDateTime: DateTime?, boostExpirationMode: BoostExpirationMode = BoostExpirationMode()) {
        // Cancelling first stops an older timer from overwriting the text for the new time.
        countDownTimer?.cancel()
        if (expirationDateTime == null) {
            gone()
            return
        }

        val delta = expirationDateTime.millis - DateTimeProvider.currentDateTime.millis

        if (boostExpirationMode.autoUpdate) {
            countDownTimer = object : CountDownTimer(delta, boostExpirationMode.updateInterval) {
                override fun onTick(millisUntilFinished: Long) {
                    internalUpdateExpiration(millisUntilFinished)
                }

                override fun onFinish() {
                    internalUpdateExpiration(0L)
                }
            }.also { it.start() }
        }

        // Draws at once so the text shows before the timer's first callback.
        internalUpdateExpiration(delta)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countDownTimer?.cancel()
    }

    private fun init() {
        calendarResId = R.drawable.dosh_boost_calendar
        compoundDrawablePadding = getDp(5)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        includeFontPadding = false
        gravity = Gravity.CENTER_VERTICAL
        setLineSpacing(getSp(3), 1f)
        // Falls back to the default typeface if the bold font cannot be loaded.
        val typeface = try {
            DoshResourcesCompat.getFont(context, R.font.dosh_font_bold)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }
        setTypeface(typeface)
        // This red is replaced by the first render's colour.
        setTextColor(ContextCompat.getColor(context, R.color.dosh_red))
    }

    private fun internalUpdateExpiration(timeToExpiration: Long) {
        visible()
        val deltaPeriod = Period(timeToExpiration)
        val days = deltaPeriod.toStandardDays().days
        val hours = deltaPeriod.toStandardHours().hours
        val minutes = deltaPeriod.toStandardMinutes().minutes

        // Only the largest whole unit shows, rounded down. For example, 90,000,000 ms is 25 hours,
        // so days is 1 and the text is 1d, and 3,000,000 ms is 50 minutes, so the text is 50m. A
        // positive time under a minute shows the now string, and zero or less shows the expired
        // string in red.
        val (expirationColor, expirationText) = when {
            days >= 1 -> Pair(R.color.dosh_manatee, "${days}d")
            hours >= 1 -> Pair(R.color.dosh_manatee, "${hours}h")
            minutes >= 1 -> Pair(R.color.dosh_manatee, "${minutes}m")
            timeToExpiration > 0 -> {
                Pair(R.color.dosh_manatee, context.getString(R.string.dosh_formatted_date_time_now))
            }
            else -> {
                Pair(R.color.dosh_red, context.getString(R.string.dosh_formatted_date_time_expired))
            }
        }
        text = expirationText
        setTextColor(ContextCompat.getColor(context, expirationColor))
    }
}
