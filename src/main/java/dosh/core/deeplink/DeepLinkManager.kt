package dosh.core.deeplink

import android.net.Uri

/**
 * Turns links into [DeepLinkAction]s.
 */
interface DeepLinkManager {
    /** Never fails: a link that is not understood gives [DeepLinkAction.NotHandled]. */
    fun parse(url: String): DeepLinkAction

    /** Null when the link is not one of the library's own or a web link. */
    fun parseUri(uri: Uri): DeepLinkAction?
}
