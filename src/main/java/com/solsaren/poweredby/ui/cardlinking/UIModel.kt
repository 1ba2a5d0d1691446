package com.solsaren.poweredby.ui.cardlinking

/**
 * Marker of a screen's UI model.
 */
interface UIModel
