/*
 * Opens a URL in a Custom Tab whose toolbar uses the core primary color. The tab is started from
 * the application context. The browser-launch analytics event is recorded only after startActivity
 * returns without throwing.
 */
package com.solsaren.poweredby.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import dosh.cae.analytics.GeneralAnalyticsService
import dosh.core.R

class WebLinkHandler(
    private val context: Context,
    private val generalAnalyticService: GeneralAnalyticsService
) {
    fun open(url: String) {
        CustomTabsIntent.Builder()
            .setToolbarColor(ContextCompat.getColor(context, R.color.dosh_core_primary))
            .build()
            .intent
            .apply {
                data = Uri.parse(url)
                // Starting an activity from a non-Activity context, such as the application
                // context used below, requires this flag.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.run {
                try {
                    context.applicationContext.startActivity(this)
                    generalAnalyticService.onBrowserLaunched(url)
                } catch (e: ActivityNotFoundException) {
                    // No installed app can handle this link, so nothing is opened.
                }
            }
    }
}
