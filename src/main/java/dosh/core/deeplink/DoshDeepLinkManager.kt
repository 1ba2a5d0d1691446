package dosh.core.deeplink

import android.net.Uri

/**
 * Normalises a link with [converters], then reads the action from it with [parsers].
 */
class DoshDeepLinkManager(
    private val converters: PoweredByDeepLinkConverterFactory,
    private val parsers: PoweredByDeepLinkActionParserFactory
) : DeepLinkManager {

    override fun parse(url: String): DeepLinkAction =
        url.takeIf { it.isNotBlank() }?.let { parseUri(Uri.parse(it)) } ?: DeepLinkAction.NotHandled(url)

    override fun parseUri(uri: Uri): DeepLinkAction? =
        converters.convert(uri)?.let { parsers.parse(uri.toString(), it) }
}
