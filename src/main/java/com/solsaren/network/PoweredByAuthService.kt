package com.solsaren.network

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import dosh.cae.CAEAnalyticsService

/**
 * Holds the Cognito credentials provider for the accounts work.
 */
class PoweredByAuthService(
    private val credentialsProvider: CognitoCachingCredentialsProvider,
    private val caeAnalyticsService: CAEAnalyticsService
)
