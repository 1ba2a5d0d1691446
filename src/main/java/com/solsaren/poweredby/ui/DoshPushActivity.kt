/*
 * Displays a cash-back push: it reads a DoshPushPayload from the intent extras and fills the title
 * view, the detail text view and the logo view from its cashBackReceived part.
 */
package com.solsaren.poweredby.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solsaren.poweredby.R
import com.solsaren.poweredby.model.push.DoshPushPayload
import com.solsaren.poweredby.ui.common.DoshLogoImageView

internal class DoshPushActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dosh_push)

        // If the extras or the key are missing, the views stay as inflated. An extra of another
        // type makes the cast throw ClassCastException.
        val poweredByDoshPayload: DoshPushPayload? = intent?.extras?.get("poweredByDosh") as DoshPushPayload?

        poweredByDoshPayload?.let { payload ->
            findViewById<TextView>(R.id.pushTitle).text = payload.cashBackReceived.title
            findViewById<TextView>(R.id.pushDetail).text = payload.cashBackReceived.detail

            val galleryImage = payload.cashBackReceived.logo

            findViewById<DoshLogoImageView>(R.id.pushLogo).loadLogo(
                galleryImage.url,
                galleryImage.scalingMode
            )
        }
    }
}
