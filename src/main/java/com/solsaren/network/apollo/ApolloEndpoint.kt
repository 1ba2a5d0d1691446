package com.solsaren.network.apollo

import com.solsaren.network.authentication.PoweredByAuthInterceptor
import dosh.core.GraphQLProperties
import dosh.core.PartnerType
import okhttp3.OkHttpClient

/**
 * The GraphQL endpoint: its URL and the shared client with the configured and auth interceptors.
 */
class ApolloEndpoint(
    client: OkHttpClient,
    interceptor: PoweredByAuthInterceptor,
    graphQLProperties: GraphQLProperties,
    val partnerType: PartnerType
) {
    val url: String = graphQLProperties.baseUrl
    val client: OkHttpClient = client.newBuilder()
        .apply { graphQLProperties.interceptors.forEach { addInterceptor(it) } }
        .addInterceptor(interceptor)
        .build()
}
