package com.solsaren.poweredby.checklist

import com.solsaren.network.Endpoint
import com.solsaren.network.PoweredBySessionProvider
import com.solsaren.network.Token
import com.solsaren.network.authentication.TokenUpdateListener
import com.solsaren.network.threading.RxPoweredByThreadRepository
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.ui.Check
import com.solsaren.poweredby.ui.CheckStatus
import com.solsaren.poweredby.ui.CheckType
import dosh.core.log.DoshLogger
import java.util.concurrent.CountDownLatch

/**
 * Runs the theme, JWT request and JWT validation checks in order. The list of results grows as the
 * checks go, and runningCheck records where to resume.
 */
class PoweredByChecklist(
    private val poweredByDosh: PoweredByDosh? = PoweredByDosh.getInstance(),
    private val themeChecker: ThemeChecker
) {
    /**
     * This is null when no PoweredByDosh instance exists. In that case every network step only
     * emits its loading status.
     */
    internal val repository: RxPoweredByThreadRepository? by lazy { poweredByDosh?.dependencies?.repository }
    private val sessionProvider: PoweredBySessionProvider? by lazy { poweredByDosh?.dependencies?.sessionProvider }
    private val checks = mutableListOf<Check>()
    internal var runningCheck = CurrentCheck.CUSTOM_THEME

    /**
     * Runs the checks, resuming from the current one
     * @param update Provides a list of [Check]s after the completion of each check.
     */
    fun runChecks(update: (List<Check>) -> Unit) {
        when (runningCheck) {
            CurrentCheck.CUSTOM_THEME -> {
                runThemeCheck { update(it) }
            }
            CurrentCheck.REQUEST_JWT -> {
                runTokenRequest { update(it) }
            }
            CurrentCheck.VALIDATE_JWT -> {
                runTokenValidation { update(it) }
            }
            CurrentCheck.COMPLETE -> {
                return
            }
        }
    }

    /**
     * Runs the first check, then moves to the token request
     */
    private fun runThemeCheck(update: (List<Check>) -> Unit) {
        val themeCheck = themeChecker.runThemeCheck()
        checks.add(themeCheck)
        // A copy is passed so the caller never sees later changes to the internal list.
        update(checks.toList())

        runTokenRequest(update)
    }

    /**
     * Runs the second check. If the token is successfully retrieved moves to the next step, otherwise completes
     */
    private fun runTokenRequest(update: (List<Check>) -> Unit) {
        checkRequestJsonWebToken { status ->
            when (status) {
                JsonWebTokenStatus.Requesting -> {
                    // This stops repeated Requesting statuses from stacking several loading rows.
                    if (!isLoading()) {
                        checks.add(Check(status.message, CheckStatus.Loading, CheckType.JWT))
                        update(checks.toList())
                    }
                }
                JsonWebTokenStatus.RequestCompleteFromCache, JsonWebTokenStatus.RequestCompleteFromNew -> {
                    // This assumes the last entry is the loading row for this step.
                    // checkRequestJsonWebToken always emits Requesting before any result, so a
                    // loading row is in place by the time a result arrives.
                    checks.removeAt(checks.lastIndex)
                    checks.add(Check(status.message, CheckStatus.Success, CheckType.JWT))
                    update(checks.toList())
                    // Validation runs only after a successful request. On RequestError,
                    // runningCheck stays at REQUEST_JWT, so the next runChecks call retries the
                    // request.
                    runTokenValidation(update)
                }
                JsonWebTokenStatus.RequestError -> {
                    checks.removeAt(checks.lastIndex)
                    checks.add(Check(status.message, CheckStatus.Error(), CheckType.JWT))
                    update(checks.toList())
                }
                else -> {
                    // Other statuses belong to the validation step
                }
            }
        }
    }

    /**
     * Runs the third check, which completes the checklist
     */
    private fun runTokenValidation(update: (List<Check>) -> Unit) {
        checkValidateJsonWebToken { status ->
            when (status) {
                JsonWebTokenStatus.Validating -> {
                    if (!isLoading()) {
                        checks.add(Check(status.message, CheckStatus.Loading, CheckType.JWT))
                        update(checks.toList())
                    }
                }
                JsonWebTokenStatus.ValidationSuccess -> {
                    // Unlike the request step, the loading row is removed only if it is still
                    // last, so a result is never written over an earlier check.
                    if(isLoading()) {
                        checks.removeAt(checks.lastIndex)
                    }
                    checks.add(Check(status.message, CheckStatus.Success, CheckType.JWT))
                    update(checks.toList())
                }
                JsonWebTokenStatus.ValidationErrorInvalid, JsonWebTokenStatus.ValidationErrorFailed -> {
                    if(isLoading()) {
                        checks.removeAt(checks.lastIndex)
                    }
                    checks.add(Check(status.message, CheckStatus.Error(), CheckType.JWT))
                    update(checks.toList())
                }
                else -> {
                    // Other statuses belong to the request step
                }
            }
        }
    }

    /**
     * Checks if a token is already available. If so uses that otherwise waits for a new valid token to be added to the session provider for a total of 30 seconds
     */
    private fun checkRequestJsonWebToken(requestToken: (JsonWebTokenStatus) -> Unit) {
        // The step is recorded before anything is emitted, so runChecks resumes here if it is
        // called again.
        runningCheck = CurrentCheck.REQUEST_JWT
        requestToken(JsonWebTokenStatus.Requesting)

        // With no session provider, only Requesting is emitted, so the JWT row stays in the
        // loading state.
        sessionProvider?.let { sessionProvider ->
            var requestEnded = false
            val lifecycleCompletion = repository?.completionLambdaCountdown(30) {
                DoshLogger.e("Timeout limit reached finding new token")
                requestEnded = true
                requestToken(JsonWebTokenStatus.RequestError)
            }

            // The listener is registered before the current token is read, so a token that arrives
            // after that read is still reported. If a valid token is already cached, both paths
            // may report a result.
            sessionProvider.setTokenUpdateListener(object: TokenUpdateListener {
                override fun tokenUpdated(token: Token) {
                    if (requestEnded) return
                    when (token.tokenState) {
                        is Token.TokenState.ValidToken -> {
                            requestEnded = true
                            lifecycleCompletion?.invoke()
                            // The session credentials are put in the header before success is
                            // reported, because success goes straight on to the validation ping,
                            // which needs them.
                            repository?.tokenPrecondition?.interceptor?.setCredentialsInHeader(sessionProvider.getSessionCredentials())
                            requestToken(JsonWebTokenStatus.RequestCompleteFromNew)
                        }
                        is Token.TokenState.ExpiredToken, is Token.TokenState.MalformedToken, is Token.TokenState.NullOrEmptyToken -> {
                            requestEnded = true
                            lifecycleCompletion?.invoke()
                            requestToken(JsonWebTokenStatus.RequestError)
                        }
                        // A token with no state is ignored. Only a later update or the 30-second
                        // countdown can end this step.
                        null -> {}
                    }
                }
            })

            when (sessionProvider.token?.tokenState) {
                is Token.TokenState.ValidToken -> {
                    requestEnded = true
                    lifecycleCompletion?.invoke()
                    requestToken(JsonWebTokenStatus.RequestCompleteFromCache)
                }
                is Token.TokenState.ExpiredToken -> {
                    // Resolve the token precondition so a new token is requested
                    repository?.tokenPrecondition?.let { preconditions ->
                        val countDownLatch = CountDownLatch(1)
                        // An expired token starts the precondition resolution. The result comes
                        // back through the token listener registered above, or the countdown times
                        // out.
                        preconditions.resolvePrecondition(0)
                        preconditions.finished[0] = { countDownLatch.countDown() }
                    }
                }
                is Token.TokenState.MalformedToken, is Token.TokenState.NullOrEmptyToken -> {
                    requestEnded = true
                    lifecycleCompletion?.invoke()
                    requestToken(JsonWebTokenStatus.RequestError)
                }
                // When no token is stored at all, it is handled the same way as an expired one: a
                // new token is requested.
                null -> {
                    repository?.tokenPrecondition?.let { preconditions ->
                        val countDownLatch = CountDownLatch(1)
                        preconditions.resolvePrecondition(0)
                        preconditions.finished[0] = { countDownLatch.countDown() }
                    }
                }
            }
        }
    }

    /**
     * Checks if the token is valid by checking the ping endpoint. Completes when the request succeeds or fails, or when 30 seconds have passed in which case a timeout error is returned
     */
    private fun checkValidateJsonWebToken(validateToken: (JsonWebTokenStatus) -> Unit) {
        runningCheck = CurrentCheck.VALIDATE_JWT
        validateToken(JsonWebTokenStatus.Validating)

        repository?.let { repo ->
            val lifecycleCompletion = repo.completionLambdaCountdown(30) {
                DoshLogger.e("Timeout limit reached validating token")
                validateToken(JsonWebTokenStatus.ValidationErrorFailed)
                // Marking the checklist COMPLETE makes any later runChecks call return without
                // doing anything.
                runningCheck = CurrentCheck.COMPLETE
            }

            repo.testUserAuthToken(
                { response ->
                    DoshLogger.i("Ping success: ${response.ping}")
                    lifecycleCompletion()
                    validateToken(JsonWebTokenStatus.ValidationSuccess)
                    runningCheck = CurrentCheck.COMPLETE

                    // The user configuration is fetched only after a successful ping. Its result
                    // is logged and does not change the checklist.
                    repo.getUserConfiguration(
                        Endpoint.AUTHENTICATED,
                        { DoshLogger.i("User config response success") },
                        { e -> e.message?.let { DoshLogger.e(it) } }
                    )
                },
                { error ->
                    error.message?.let { DoshLogger.e(it) }
                    lifecycleCompletion()
                    validateToken(JsonWebTokenStatus.ValidationErrorFailed)
                    runningCheck = CurrentCheck.COMPLETE
                }
            )
        }
    }

    /**
     * Checks if the last item in the list is loading, allows for a loading item to be added if not already present
     * Use if loading state needs checked before modifying the list
     */
    private fun isLoading(): Boolean {
        return checks.lastOrNull()?.status == CheckStatus.Loading
    }

    /**
     * Internal checklist state
     */
    internal enum class CurrentCheck {
        CUSTOM_THEME,
        REQUEST_JWT,
        VALIDATE_JWT,
        COMPLETE
    }

    /**
     * Description of the check being performed
     * @param message Value of the text to display
     */
    internal sealed class JsonWebTokenStatus(val message: String) {
        /**
         * Attempting to retrieve the JWT
         */
        object Requesting : JsonWebTokenStatus("Requesting JWT from partner")

        /**
         * A valid JWT was already stored and is being used
         */
        object RequestCompleteFromCache : JsonWebTokenStatus("Using previously provided JWT")

        /**
         * A new, valid JWT was received
         */
        object RequestCompleteFromNew: JsonWebTokenStatus("Received JWT")

        /**
         * Could not retrieve a valid JWT
         */
        object RequestError : JsonWebTokenStatus("No JWT Provided")

        /**
         * The JWT is being validated with the API
         */
        object Validating : JsonWebTokenStatus("Validating JWT")

        /**
         * The JWT has been validated successfully with the API
         */
        object ValidationSuccess : JsonWebTokenStatus("Successfully validated JWT")

        /**
         * The JWT is not valid with the API
         */
        object ValidationErrorInvalid : JsonWebTokenStatus("Invalid JWT")

        /**
         * The JWT validation request failed or timed out
         */
        object ValidationErrorFailed : JsonWebTokenStatus("Request Failed")
    }
}
