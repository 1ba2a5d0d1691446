/*
 * A LinkMovementMethod subclass whose one instance is created on the first getInstance() call and
 * then shared.
 */
package com.solsaren.poweredby.ui

import android.text.method.LinkMovementMethod

class DoshLinkMovementMethod : LinkMovementMethod() {
    companion object {
        private val shared by lazy { DoshLinkMovementMethod() }
        fun getInstance(): DoshLinkMovementMethod = shared
    }
}
