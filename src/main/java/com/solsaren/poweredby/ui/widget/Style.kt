/*
 * Defines three widget layout styles, each with a distinct attrValue from 0 to 2 and a shared
 * maxItems of 3.
 */
package com.solsaren.poweredby.ui.widget

sealed class Style {

    internal val maxItems = 3
    internal abstract val attrValue: Int

    object Grid : Style() {
        override val attrValue: Int = 0
    }

    object VerticalList : Style() {
        override val attrValue: Int = 1
    }

    object HorizontalList : Style() {
        override val attrValue: Int = 2
    }
}
