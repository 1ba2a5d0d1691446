/*
 * Forwards a font lookup by resource ID to AndroidX ResourcesCompat and returns its typeface,
 * which may be null.
 */
package com.solsaren.poweredby

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat

object DoshResourcesCompat {
    fun getFont(context: Context, @FontRes id: Int): Typeface? = ResourcesCompat.getFont(context, id)
}
