/*
 * Finishes a PoweredByFeedActivity when a broadcast with the finish-feed action arrives. The
 * companion builds both the IntentFilter and the sending Intent from one action constant, so the
 * two stay matched.
 */
package com.solsaren.poweredby.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.lang.ref.WeakReference

internal class FinishFeedBroadcastReceiver(activity: PoweredByFeedActivity) : BroadcastReceiver() {

    companion object {
        private const val ACTION_FINISH_FEED = "com.solsaren.poweredby.ui.ACTION_FINISH_FEED"

        fun buildIntentFilter() = IntentFilter().apply { addAction(ACTION_FINISH_FEED) }
        fun buildFinishIntent() = Intent().apply { action = ACTION_FINISH_FEED }
    }

    /**
     * Held weakly so that a registered receiver does not keep the activity alive. Once the
     * reference is cleared, broadcasts are ignored.
     */
    private val weakActivity = WeakReference(activity)

    override fun onReceive(context: Context, intent: Intent) {
        weakActivity.get()?.let { activity ->
            if (intent.action == ACTION_FINISH_FEED) {
                activity.finish()
            }
        }
    }
}
