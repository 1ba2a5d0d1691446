/*
 * Form states; LinkCardFragment enables the add-card button only in SHOW_SUBMIT.
 */
package com.solsaren.poweredby.ui.cardlinking

enum class CreditCardFormState { EDIT_CARD_DETAILS, SHOW_SUBMIT }
