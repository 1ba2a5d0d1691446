/*
 * Turns a deep link string or Uri into a DoshDeepLink wrapping the Uri to act on, or null when it
 * is not recognised. Context-host links are unwrapped: their context query parameter holds Base64
 * JSON whose action field is the real target.
 */
package com.solsaren.poweredby.deeplink

import android.net.Uri
import android.util.Base64
import org.json.JSONObject

class DoshDeepLink private constructor(
    internal val uri: Uri
) {
    companion object {
        private const val DOSH_SCHEME = "poweredbydosh"
        private const val DOSH_CONTEXT = "dosh_context"
        private const val QUERY_CONTEXT = "context"
        private const val DOSH_ACTION = "action"

        fun from(deepLink: String): DoshDeepLink? {
            return Uri.parse(deepLink)?.let { from(it) }
        }

        fun from(deepLink: Uri): DoshDeepLink? {
            return when {
                // Tested before the scheme-only case so that a context link with this scheme is
                // unwrapped rather than kept whole.
                deepLink.scheme == DOSH_SCHEME && deepLink.host == DOSH_CONTEXT -> {
                    decodeDeepLink(deepLink)?.let { DoshDeepLink(it) }
                }
                deepLink.scheme == DOSH_SCHEME -> DoshDeepLink(deepLink)
                deepLink.host == DOSH_CONTEXT -> {
                    decodeDeepLink(deepLink)?.let { DoshDeepLink(it) }
                }
                else -> null
            }
        }

        /**
         * Returns null without a context parameter, while malformed Base64 or JSON throws instead.
         */
        private fun decodeDeepLink(deepLink: Uri): Uri? {
            val encodedJson = deepLink.getQueryParameter(QUERY_CONTEXT) ?: return null

            val decodedJson = String(Base64.decode(encodedJson, Base64.DEFAULT))
            val deepUri = JSONObject(decodedJson).getString(DOSH_ACTION)
            return Uri.parse(deepUri)
        }
    }
}
