/*
 * Renders one Check in a RecyclerView row. The message is always shown, and the status chooses
 * between a loading spinner and a success, error or warning icon; an error also shows its message
 * when that message is non-empty. The check type decides whether the row is enabled, and every
 * bind attaches a click listener that opens PoweredByMainActivity from the application context.
 */
package com.solsaren.poweredby.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.solsaren.poweredby.R

class CheckViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val checkStatusText: TextView = itemView.findViewById(R.id.checkStatusText)
    private val checkErrorText: TextView = itemView.findViewById(R.id.checkErrorText)
    private val checkStatusIcon: ImageView = itemView.findViewById(R.id.checkStatusIcon)
    private val checkStatusLoading: ProgressBar = itemView.findViewById(R.id.checkStatusLoading)

    fun bind(check: Check) {
        checkStatusText.text = check.message
        // Reset on every bind because view holders are recycled; without this, a reused row could
        // keep an earlier error message.
        checkErrorText.visibility = View.GONE

        when (check.status) {
            CheckStatus.Loading -> {
                // Loading only shows the spinner. The other three statuses hide it through
                // updateStatusIconWith.
                checkStatusLoading.visibility = View.VISIBLE
            }
            CheckStatus.Success -> {
                updateStatusIconWith(R.drawable.dosh_ic_status_success)
            }
            is CheckStatus.Error -> {
                // An empty message leaves the error text hidden.
                if (check.status.message.isNotEmpty()) {
                    checkErrorText.visibility = View.VISIBLE
                    checkErrorText.text = check.status.message
                }
                updateStatusIconWith(R.drawable.dosh_ic_status_error)
            }
            CheckStatus.Warning -> {
                updateStatusIconWith(R.drawable.dosh_ic_status_warning)
            }
            else -> {
                checkErrorText.visibility = View.GONE
            }
        }

        when (check.type) {
            CheckType.THEME -> {
                itemView.isEnabled = true
            }
            CheckType.JWT -> {
                // A disabled view does not deliver taps to its click listener, so JWT rows do not
                // open the activity.
                itemView.isEnabled = false
            }
            else -> {
            }
        }

        itemView.setOnClickListener {
            launchThemeActivity(itemView.context)
        }
    }

    private fun updateStatusIconWith(@DrawableRes checkResId: Int) {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout while the icon is
        // shown.
        checkStatusLoading.visibility = View.INVISIBLE

        val checkedIcon = ContextCompat.getDrawable(itemView.context, checkResId)
        checkStatusIcon.setImageDrawable(checkedIcon)
    }

    private fun launchThemeActivity(context: Context) {
        val intent = Intent(context, PoweredByMainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to
        // start an activity from it.
        context.applicationContext.startActivity(intent)
    }
}
