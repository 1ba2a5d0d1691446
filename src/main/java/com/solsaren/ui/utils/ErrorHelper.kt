package com.solsaren.ui.utils

import android.content.Context
import com.solsaren.poweredby.R
import java.io.IOException

/**
 * Texts shown for an error: a connection problem gets the network message, an error that carries
 * the server's message shows it, anything else the generic message.
 */
object ErrorHelper {

    fun getErrorMessage(context: Context, error: Throwable): String {
        val chain = generateSequence(error) { it.cause }
        return when {
            chain.any { it is IOException } -> context.getString(R.string.dosh_content_offer_error_text_network)
            else -> chain.mapNotNull { it.message?.takeIf(String::isNotBlank) }.firstOrNull()
                ?: context.getString(R.string.dosh_content_offer_error_text)
        }
    }

    /**
     * The errors the library receives carry no title of their own, so there is none to show.
     */
    fun getErrorTitle(@Suppress("UNUSED_PARAMETER") error: Throwable): String? = null
}
