package com.solsaren.poweredby.ui

sealed class CheckStatus {
    object Loading : CheckStatus()
    object Success : CheckStatus()
    object Warning : CheckStatus()
    /**
     * When no message is given, this default hint is shown. An empty message leaves the error text
     * hidden.
     */
    data class Error(
        val message: String = "Set 'defaultLoggingEnabled' to true for more info"
    ) : CheckStatus()
}
