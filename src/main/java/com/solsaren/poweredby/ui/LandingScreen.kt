/*
 * Enum of two constants, REWARDS_FEED and ACCOUNT_SUMMARY, with no further behavior.
 */
package com.solsaren.poweredby.ui

enum class LandingScreen { REWARDS_FEED, ACCOUNT_SUMMARY }
