package dosh.core.model

import android.content.Context
import android.graphics.Color
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import kotlinx.android.parcel.Parcelize

/**
 * A colour resolved against a context, and whether text drawn on it should be dark.
 */
sealed class DynamicColor : Parcelable {
    @ColorInt
    abstract fun color(c: Context): Int

    fun darkText(c: Context): Boolean = ColorUtils.calculateLuminance(color(c)) > HALF

    private companion object {
        const val HALF = 0.5
    }
}

/**
 * A server colour given as a hex string such as "#FF8800".
 */
@Parcelize
data class DynamicHexColor(val hex: String) : DynamicColor() {
    override fun color(c: Context): Int = Color.parseColor(hex)
}

/**
 * A theme colour from resources, darkened toward black by [darken] (0 leaves it unchanged).
 */
@Parcelize
data class DynamicThemeColor(@ColorRes val colorRes: Int, val darken: Float) : DynamicColor() {
    override fun color(c: Context): Int = ColorUtils.blendARGB(ContextCompat.getColor(c, colorRes), Color.BLACK, darken)
}
