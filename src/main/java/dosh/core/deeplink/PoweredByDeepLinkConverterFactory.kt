package dosh.core.deeplink

import android.net.Uri

/**
 * Brings a link to the form the parsers read: the library's schemes become `poweredbydosh`, web
 * links stay as they are, anything else gives null.
 */
class PoweredByDeepLinkConverterFactory {

    fun convert(uri: Uri): Uri? = when (uri.scheme?.lowercase()) {
        SCHEME, "dosh" -> uri.buildUpon().scheme(SCHEME).authority(uri.authority?.lowercase()).build()
        "http", "https" -> uri
        else -> null
    }

    companion object {
        const val SCHEME = "poweredbydosh"
    }
}
