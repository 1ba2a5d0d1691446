package dosh.core

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor

/**
 * Where GraphQL requests go and the interceptors added to their client.
 */
class GraphQLProperties(val baseUrl: String, val interceptors: List<Interceptor>) {

    fun getHost(): String = baseUrl.toHttpUrl().host
}
