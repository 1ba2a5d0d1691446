/*
 * Widget display settings; invalid until a style is set, while both animation resource ids stay
 * optional.
 */
package com.solsaren.poweredby.ui.widget

import androidx.annotation.AnimRes

class DoshOffersWidgetConfiguration {
    var style: Style? = null
    @AnimRes
    var enterAnimationId: Int? = null
    @AnimRes
    var exitAnimationId: Int? = null
    val isInvalid: Boolean
        get() = style == null
}
