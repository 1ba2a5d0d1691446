package dosh.cae

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * Where CAE events are posted.
 */
class CAEProperties(val baseUrl: String) {

    fun getHost(): String = baseUrl.toHttpUrl().host
}
