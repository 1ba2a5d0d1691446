package com.solsaren.network

/**
 * Which credentials a request is sent with.
 */
enum class Endpoint {
    AUTHENTICATED
}
