/*
 * Shows a sample screen for the theme's fonts. It applies a light AppCompat theme and title,
 * inflates the layout, and then labels each of five TextViews with its font. If a font resource
 * cannot be loaded, the label falls back to the default typeface. The action bar's up button acts
 * as back.
 */
package com.solsaren.poweredby.ui

import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.solsaren.poweredby.R

class PoweredByMainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and title are set before super.onCreate and setContentView so the action bar and
        // inflated views pick them up.
        setTheme(R.style.Theme_AppCompat_Light)
        setTitle(R.string.dosh_theme_activity_title)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_powered_by_main)

        setupFonts()

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.dosh_ic_back)
        }
    }

    private fun setupFonts() {
        setupFont(findViewById(R.id.boldFontLabel), "bold", R.font.dosh_font_bold)
        setupFont(findViewById(R.id.mediumFontLabel), "medium", R.font.dosh_font_medium)
        setupFont(findViewById(R.id.regularFontLabel), "regular", R.font.dosh_font_regular)
        setupFont(findViewById(R.id.lightFontLabel), "light", R.font.dosh_font_light)
        setupFont(findViewById(R.id.navigationBarFontLabel), "navigation_bar", R.font.dosh_font_navigation_bar)
    }

    /**
     * For "bold", the label reads "This the theme's bold font" when the font loads, and "This the
     * theme's bold font (using default)" when it doesn't.
     */
    private fun setupFont(textView: TextView, fontName: String, @FontRes fontResId: Int) {
        val message = "This the theme's $fontName font"
        textView.text = try {
            textView.typeface = ResourcesCompat.getFont(this, fontResId)
            message
        } catch (resourceException: Resources.NotFoundException) {
            textView.typeface = Typeface.DEFAULT
            "$message (using default)"
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            // Returning true marks the up button press as handled after back navigation runs.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
    }

}
