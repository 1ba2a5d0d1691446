package com.solsaren.poweredby.ui.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

class PhoneUtils(private val context: Context) {

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    fun dialPhoneNumber(phoneNumber: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }
}
