/*
 * Fills a table with one inflated row per hours entry, setting the day and hours text and calling
 * markOtBold on both cells when the entry's bold flag is set. The isInitialized flag makes bind
 * take effect only once per view instance. Later calls return at once, even with different hours,
 * so rows are neither duplicated nor refreshed.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TableLayout
import android.widget.TextView
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.brand.participating.locations.LocationHoursUiModel
import com.solsaren.poweredby.ui.common.extensions.markOtBold

class HoursOfOperationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TableLayout(context, attrs) {
    private var isInitialized = false

    fun bind(hours: List<LocationHoursUiModel>) {
        if (isInitialized) {
            return
        }
        // The flag is set before the loop, so an empty list still counts as bound.
        isInitialized = true
        val inflater = LayoutInflater.from(context)

        hours.forEach { hoursOfOperation ->
            val rowLayout = inflater.inflate(R.layout.dosh_hours_of_operation_row, this, false)

            rowLayout.findViewById<TextView>(R.id.day).also {
                it.text = hoursOfOperation.day

                if (hoursOfOperation.bold) {
                    it.markOtBold()
                }
            }

            rowLayout.findViewById<TextView>(R.id.hours).also {
                it.text = hoursOfOperation.hours

                if (hoursOfOperation.bold) {
                    it.markOtBold()
                }
            }

            addView(rowLayout)
        }
    }
}
