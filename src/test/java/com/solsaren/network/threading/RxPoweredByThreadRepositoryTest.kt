/*
 * Checks the repository's session-token handling against one stub rewards server shared by the
 * class. getCards must be refused as not authorized with no token creator or with a token whose
 * signature was swapped, and an expired token must be replaced by asking the creator again. await
 * subscribes and waits through Host.settle for the Single's outcome. assertRefused also checks
 * that the store marks the session as not authenticated.
 */
package com.solsaren.network.threading

import com.solsaren.network.testing.Sdk
import com.solsaren.poweredby.testing.Host
import dosh.core.exceptions.NotAuthorizedException
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rx.Single
import stubs.server.RewardsServer

@RunWith(RobolectricTestRunner::class)
class RxPoweredByThreadRepositoryTest {

    /**
     * Each test builds a new Sdk, which points the library at the shared server before
     * initializing it.
     */
    private val sdk = Sdk(server)
    private val repository = sdk.repository

    private fun <T> await(single: Single<T>): Result<T> {
        var result: Result<T>? = null
        // The result is set on whichever thread the Single emits; Host.settle waits until it is
        // set or the test fails with "no result".
        single.subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
        assertTrue("no result", Host.settle { result != null })
        return result!!
    }

    private fun assertRefused(result: Result<*>) {
        assertTrue("expected not authorized, got $result", result.exceptionOrNull() is NotAuthorizedException)
        // The session precondition reports the refusal to the store.
        assertTrue(Host.settle { sdk.store.state.sessionAppState.authenticated == false })
    }

    @Test
    fun `without a token creator, or with a token the server refuses, operations fail as not authorized`() {
        assertRefused(await(repository.getCards()))

        // Keeps a real token's header and payload and replaces the part after the last dot, so
        // only the signature check can refuse it.
        val forged = sdk.issueToken("user-forged", 3600).substringBeforeLast('.') + ".c2lnbmF0dXJl"
        repository.tokenPrecondition.sessionTokenFetcher = { callback -> callback(forged) }
        assertRefused(await(repository.getCards()))
    }

    @Test
    fun `an expired token is replaced by asking the token creator again`() {
        val asked = mutableListOf<String>()
        // A two-second lifetime with the three-second sleep below leaves the first token expired
        // by the second call.
        repository.tokenPrecondition.sessionTokenFetcher = sdk.tokenCreator("user-expiring", ttlSeconds = 2, asked = asked)
        assertTrue(await(repository.getCards()).isSuccess)
        assertEquals(1, asked.size)

        Thread.sleep(3_000)
        // Besides succeeding, the second call must return an empty card list.
        assertEquals(emptyList<Any>(), await(repository.getCards()).getOrThrow())
        assertEquals(2, asked.size)
        // The two tokens differ, so the second one was fetched anew and not reused.
        assertNotEquals(asked[0], asked[1])
    }

    companion object {
        /**
         * Started before the first test and stopped after the last, so every test of the class
         * talks to the same server.
         */
        private lateinit var server: RewardsServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = RewardsServer().start()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
