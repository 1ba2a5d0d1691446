package com.solsaren.network

import dosh.core.performance.PerformanceEvent
import dosh.core.performance.PerformanceInspector
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Times each call tagged with an operation name (the GraphQL ones) and reports it to the inspector.
 * Untagged calls, such as the analytics posts that carry these reports, are not timed.
 */
class PerformanceInterceptor(private val performanceInspector: PerformanceInspector) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val operation = chain.request().tag(String::class.java) ?: return chain.proceed(chain.request())
        val startedAt = System.nanoTime()
        return chain.proceed(chain.request()).also {
            performanceInspector.register(PerformanceEvent.RequestCompleted(operation, (System.nanoTime() - startedAt) / 1_000_000))
        }
    }
}
