/*
 * A text view that counts down from a given duration, showing days, hours, minutes and seconds
 * through CountDownNotifier in a short or a full format. start stores the format flags, cancels
 * any running timer, shows the starting time at once, then lets an Android CountDownTimer refresh
 * the text and call the optional listeners. cancel stops the current timer.
 */
package com.solsaren.poweredby.ui.common.textviews

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import dosh.core.arch.ui.utils.CountDownNotifier

class CountDownView : AppCompatTextView {

    private var countDownTimer: CountDownTimer? = null
    private var isShortFormat = false
    private var showDay = true

    fun start(
        timerMilliseconds: Long,
        countDownInterval: Long?,
        isShortFormat: Boolean = false,
        onFinishListener: (() -> Unit)? = null,
        onTickListener: ((milliseconds: Long) -> Unit)? = null,
        showDay: Boolean = true
    ) {
        this.isShortFormat = isShortFormat
        this.showDay = showDay

        countDownTimer?.cancel()
        updateTime(timerMilliseconds)
        // A null interval becomes Long.MAX_VALUE, so no further tick is scheduled before the
        // finish time.
        countDownTimer = object : CountDownTimer(timerMilliseconds, countDownInterval ?: Long.MAX_VALUE) {
            override fun onFinish() {
                // The text is zeroed on finish only when an interval was given; otherwise it keeps
                // the last value shown.
                countDownInterval?.let {
                    setTimes(0, 0, 0, 0)
                }

                onFinishListener?.invoke()
            }

            override fun onTick(millisUntilFinished: Long) {
                updateTime(millisUntilFinished)
                onTickListener?.invoke(millisUntilFinished)
            }
        }
        countDownTimer?.start()
    }

    private fun updateTime(milliseconds: Long) {
        // Milliseconds are cut to whole seconds, so 90061000 gives 1 day, 1 hour, 1 minute and 1
        // second.
        val day = ((milliseconds / 1000) / 86400).toInt()
        val hour = (((milliseconds / 1000) % 86400) / 3600).toInt()
        val min = (((milliseconds / 1000) % 3600) / 60).toInt()
        val sec = ((milliseconds / 1000) % 60).toInt()

        setTimes(day, hour, min, sec)
    }

    private fun setTimes(days: Int, hours: Int, minutes: Int, seconds: Int) {
        // showDay only affects the short format.
        text = if (isShortFormat) {
            CountDownNotifier.shortFormat(days, hours, minutes, seconds, showDay)
        } else {
            CountDownNotifier.format(days, hours, minutes, seconds)
        }
    }

    fun cancel() {
        countDownTimer?.cancel()
    }

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
}
