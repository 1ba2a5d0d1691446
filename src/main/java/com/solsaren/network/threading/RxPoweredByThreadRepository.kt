/*
 * Exposes each server operation as a deferred Rx call. background runs the work on an io thread
 * and delivers the result on mainScheduler. Inside, ensureToken blocks until a valid token is
 * stored, then the session precondition makes sure the user configuration is known for that token,
 * and only then is the GraphQL operation fetched and mapped. A NotAuthorizedException clears the
 * session precondition, and mutations follow the same path but drop the result.
 */
package com.solsaren.network.threading

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.solsaren.network.Endpoint
import com.solsaren.network.apollo.ApolloUtility
import com.solsaren.network.apollo.FeedPage
import com.solsaren.network.apollo.PingResponse
import com.solsaren.network.apollo.TransactionsPage
import com.solsaren.network.preconditions.PoweredBySessionPrecondition
import com.solsaren.network.preconditions.PoweredByTokenPrecondition
import dosh.cae.CAEImpressionsTracker
import dosh.cae.CAEProvider
import dosh.core.Location
import dosh.core.SectionContentItem
import dosh.core.deeplink.DeepLinkManager
import dosh.core.exceptions.NotAuthorizedException
import dosh.core.model.Card
import dosh.core.model.CardLinkConfiguration
import dosh.core.model.EducationalAlert
import dosh.core.model.LinkCardResponse
import dosh.core.model.OfferItemActivationDetails
import dosh.core.model.OffersWidgetDetails
import dosh.core.model.SearchLocation
import dosh.core.model.feed.FeedContext
import dosh.core.model.feed.Venue
import dosh.core.redux.appstate.UserConfiguration
import rx.Completable
import rx.Observable
import rx.Scheduler
import rx.Single
import rx.schedulers.Schedulers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The server operations. Each runs off the main thread behind the token and session
 * preconditions, and is delivered on [mainScheduler].
 */
class RxPoweredByThreadRepository(
    private val rxApolloUtility: RxApolloUtility,
    private val apolloUtility: ApolloUtility,
    private val mainScheduler: Scheduler,
    private val sessionPrecondition: PoweredBySessionPrecondition,
    private val caeProvider: CAEProvider,
    private val caeImpressionsTracker: CAEImpressionsTracker,
    val tokenPrecondition: PoweredByTokenPrecondition,
    private val deepLinkManager: DeepLinkManager
) {
    /**
     * Gives each waiting ensureToken call its own key in the finished map, so concurrent waiters
     * do not overwrite each other.
     */
    private val preconditionIds = AtomicInteger()

    /** Calls [onTimeout] on the main scheduler after [seconds] unless the returned function was called first. */
    fun completionLambdaCountdown(seconds: Int, onTimeout: () -> Unit): () -> Unit {
        // observeOn moves the timeout callback from the timer's thread to the main scheduler.
        val timer = Observable.timer(seconds.toLong(), TimeUnit.SECONDS).observeOn(mainScheduler).subscribe { onTimeout() }
        // Unsubscribing before the timer fires cancels onTimeout; once it has fired, this does
        // nothing.
        return { timer.unsubscribe() }
    }

    fun testUserAuthToken(onSuccess: (PingResponse) -> Unit, onError: (Throwable) -> Unit) {
        operation<PingResponse>("Ping").subscribe(onSuccess, onError)
    }

    /** Fetches the user configuration anew; the session precondition also hands it to its listener. */
    fun getUserConfiguration(endpoint: Endpoint, onSuccess: (UserConfiguration) -> Unit, onError: (Throwable) -> Unit) {
        // Only the AUTHENTICATED endpoint waits for a token; force true refetches the
        // configuration even when one is cached for this token.
        background {
            if (endpoint == Endpoint.AUTHENTICATED) ensureToken()
            sessionPrecondition.resolve(true, ::fetchUserConfiguration)
        }.subscribe(onSuccess, onError)
    }

    /**
     * Pages by passing the previous FeedPage's nextCursor back as cursor; only the segmentId of
     * feedContext is sent.
     */
    fun getFeed(
        feedId: String,
        feedContext: FeedContext?,
        showBy: List<FeedContext.ShowByOption>?,
        searchTerm: String?,
        searchLocation: Location?,
        userLocation: Location?,
        cursor: String?
    ): Single<FeedPage> = operation("Feed", "feedId" to feedId, "segmentId" to feedContext?.segmentId, "showBy" to showBy,
        "searchTerm" to searchTerm, "searchLocation" to searchLocation, "userLocation" to userLocation, "cursor" to cursor)

    fun revealOffer(offerId: String): Completable = mutation("RevealOffer", "offerId" to offerId)

    fun activateBonus(sectionId: String, bonusId: String): Single<SectionContentItem.ContentFeedItemBonus> =
        operation("ActivateBonus", "sectionId" to sectionId, "bonusId" to bonusId)

    fun redeemBonus(sectionId: String, bonusId: String): Single<SectionContentItem.ContentFeedItemBonus> =
        operation("RedeemBonus", "sectionId" to sectionId, "bonusId" to bonusId)

    fun activateOffer(activationId: String): Single<OfferItemActivationDetails> =
        operation("ActivateOffer", "activationId" to activationId)

    fun activateWelcomeOffer(offerId: String, didReselect: Boolean): Completable =
        mutation("ActivateWelcomeOffer", "offerId" to offerId, "didReselect" to didReselect)

    /** Both return whether the brand is now a favorite. */
    fun favoriteBrand(brandId: String): Single<Boolean> = operation("FavoriteBrand", "brandId" to brandId)

    fun unfavoriteBrand(brandId: String): Single<Boolean> = operation("UnfavoriteBrand", "brandId" to brandId)

    fun getMapVenues(location: Location, searchTerm: String?, categories: List<String>?): Single<List<Venue>> =
        operation("MapVenues", "location" to location, "searchTerm" to searchTerm, "categories" to categories)

    fun searchLocations(query: String, location: Location?): Single<List<SearchLocation>> =
        operation("SearchLocations", "query" to query, "location" to location)

    fun getEducationalAlert(alertId: String): Single<EducationalAlert> = operation("EducationalAlert", "alertId" to alertId)

    fun getCards(): Single<List<Card>> = operation("Cards")

    fun delinkCard(cardId: String): Completable = mutation("DelinkCard", "cardId" to cardId)

    fun setCardName(cardId: String, cardName: String): Single<Card> = operation("SetCardName", "cardId" to cardId, "cardName" to cardName)

    fun getTransactions(cursor: String?): Single<TransactionsPage> = operation("Transactions", "cursor" to cursor)

    fun getCardLinkConfiguration(): Single<CardLinkConfiguration> = operation("CardLinkConfiguration")

    /** The card vault's client token. */
    fun getBraintreeToken(): Single<String> = operation("VaultClientToken")

    fun linkCard(cardNonce: String): Single<LinkCardResponse> = operation("LinkCard", "cardNonce" to cardNonce)

    fun getOffersWidget(widgetId: String): Single<OffersWidgetDetails> = operation("OffersWidget", "widgetId" to widgetId)

    /**
     * reified T lets the TypeToken capture the full generic type, such as List<Venue>, which Gson
     * needs to build the list elements.
     */
    private inline fun <reified T> operation(name: String, vararg variables: Pair<String, Any?>): Single<T> {
        val type = object : TypeToken<T>() {}.type
        return background {
            ensureToken()
            // force false reuses the cached configuration when it was fetched for the same token,
            // so only the first call after a token change pays for the extra request.
            sessionPrecondition.resolve(false, ::fetchUserConfiguration)
            rxApolloUtility.fetch<T>(name, mapOf(*variables), type)
        }
    }

    /**
     * The operation's field is read as a plain JsonElement and discarded; only success or failure
     * reaches the Completable.
     */
    private fun mutation(name: String, vararg variables: Pair<String, Any?>): Completable =
        operation<JsonElement?>(name, *variables).toCompletable()

    /**
     * doOnError runs before delivery, so the session is cleared even when the subscriber ignores
     * errors.
     */
    private fun <T> background(work: () -> T): Single<T> = Single.fromCallable(work)
        .doOnError { if (it is NotAuthorizedException) sessionPrecondition.fail() }
        .subscribeOn(Schedulers.io())
        .observeOn(mainScheduler)

    /** Also keeps the analytics user current. */
    private fun fetchUserConfiguration(): UserConfiguration {
        // Calls ApolloUtility directly because this already runs inside
        // sessionPrecondition.resolve, and going through operation would enter the preconditions
        // again.
        val reply = apolloUtility.execute(USER_CONFIGURATION, emptyMap())
        // A reply without userId sets the analytics user to an empty string.
        caeProvider.userId = reply?.asJsonObject?.get("userId")?.asString.orEmpty()
        return rxApolloUtility.gson.fromJson(reply, UserConfiguration::class.java)
    }

    /** Waits (off the main thread) for the token precondition when no valid token is stored. */
    private fun ensureToken() {
        if (!tokenPrecondition.isResolved()) {
            // The latch is counted down when the token precondition finishes on the main thread,
            // so this must run off it, as it does inside background.
            val latch = CountDownLatch(1)
            val id = preconditionIds.incrementAndGet()
            // The entry is registered before resolvePrecondition; otherwise the finish could run
            // before the entry exists, and the wait would last the full timeout.
            tokenPrecondition.finished[id] = { latch.countDown() }
            tokenPrecondition.resolvePrecondition(id)
            // After 30 seconds the wait gives up, and the entry is removed either way, so a late
            // finish never counts down a forgotten latch.
            latch.await(TOKEN_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            tokenPrecondition.finished.remove(id)
        }
        // Whether woken, timed out or handed a null token, an invalid token ends in
        // NotAuthorizedException, which background turns into a session failure.
        if (!tokenPrecondition.isResolved()) throw NotAuthorizedException()
    }

    private companion object {
        const val USER_CONFIGURATION = "UserConfiguration"
        const val TOKEN_TIMEOUT_SECONDS = 30L
    }
}
