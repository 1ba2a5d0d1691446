/*
 * Private constants: -1 marks a missing style or animation, plus a transition duration.
 */
package com.solsaren.poweredby.ui.widget

private const val STYLE_NOT_FOUND = -1

private const val ANIM_NOT_FOUND = -1

private const val TRANSITION_DURATION = 175L
