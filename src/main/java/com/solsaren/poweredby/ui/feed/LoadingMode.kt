package com.solsaren.poweredby.ui.feed

/**
 * NOT_LOADING shows neither the loading dots nor a loading message.
 */
enum class LoadingMode {
    NOT_LOADING,
    LOADING_DOTS, // show the user the loading dots
    LOADING_DOTS_MESSAGE // show the user the loading dots and a loading message
}
