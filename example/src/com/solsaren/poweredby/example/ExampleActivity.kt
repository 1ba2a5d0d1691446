/*
 * Builds a one-button screen whose press asks the library singleton to show its rewards UI. If the
 * launching intent's LANDING extra equals "account", the rewards open with UI options that set the
 * landing screen to the account summary. Any other value, or no extra, uses the plain call.
 */
package com.solsaren.poweredby.example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.ui.LandingScreen
import com.solsaren.poweredby.ui.PoweredByUiOptions

/**
 * The partner app's screen: one button that shows the rewards. With the extra [LANDING] =
 * "account" the rewards open on the account summary.
 */
class ExampleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val button = Button(this).apply {
            text = SHOW_REWARDS
            setOnClickListener { showRewards() }
        }
        setContentView(LinearLayout(this).apply { addView(button) })
    }

    private fun showRewards() {
        // A null instance makes the press do nothing.
        val poweredByDosh = PoweredByDosh.getInstance() ?: return
        if (intent.getStringExtra(LANDING) == "account") {
            @Suppress("DEPRECATION")
            poweredByDosh.showDoshRewards(this, PoweredByUiOptions("Rewards").apply { landingScreen = LandingScreen.ACCOUNT_SUMMARY })
        } else {
            poweredByDosh.showDoshRewards(this)
        }
    }

    companion object {
        const val SHOW_REWARDS = "Show rewards"
        const val LANDING = "landing"
    }
}
