/*
 * STAND-IN for the rewards API server, which cannot be had. A small working replacement: an HTTP
 * server on loopback (port chosen at start, 0 = a free one) that answers the GraphQL-shaped
 * operations the library's repository sends (POST /graphql: {operationName, variables} ->
 * {data: {operationName: result}} or {errors: [...]}), issues session tokens as a partner's backend
 * would (POST /partner/session-token?user=ID[&ttl=SECONDS][&sandbox=true]), plays the payment
 * gateway's server side (under /gateway/), and records the analytics events posted to /cae/ (listed
 * back by GET /cae/events). Replies are computed from the data file (stubs/server/rewards-data.json) and
 * the state kept per user; a request without a valid session gets the UNAUTHORIZED error.
 * Compiled with the tests (stubs/server); run: RewardsServerKt.main(PORT, DATA_FILE) with the test class path.
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class RewardsServer(dataFile: File = File("stubs/server/rewards-data.json"), port: Int = 0) {
    private val gson = Gson()
    private val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val users = ConcurrentHashMap<String, UserState>()
    private val gatewayClients = ConcurrentHashMap<String, String>()
    private val nonces = ConcurrentHashMap<String, VaultedCard>()

    /** Every analytics event posted to /cae/, in arrival order. */
    val events: MutableList<JsonObject> = CopyOnWriteArrayList()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    private class VaultedCard(val userId: String, val number: String?, val month: String?, val year: String?, val postalCode: String?)

    private class UserState {
        val favorites: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val activations: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val revealed = ConcurrentHashMap<String, Long>()
        val bonuses = ConcurrentHashMap<String, String>()
        val cards = CopyOnWriteArrayList<JsonObject>()
        val cardNames = ConcurrentHashMap<String, String>()
        val rewards = CopyOnWriteArrayList<JsonObject>()
        var welcomeOffer: String? = null
    }

    private class ApiError(message: String, val code: String? = null) : Exception(message)

    init {
        server.createContext("/graphql") { exchange -> respond(exchange) { graphql(exchange) } }
        server.createContext("/partner/session-token") { exchange -> respond(exchange) { issueToken(query(exchange)) } }
        server.createContext("/gateway") { exchange -> respond(exchange) { gateway(exchange) } }
        server.createContext("/cae") { exchange ->
            respond(exchange) {
                if (exchange.requestMethod == "GET") gson.toJsonTree(events)
                else JsonObject().also { events.add(body(exchange)) }
            }
        }
    }

    fun start(): RewardsServer = apply { server.start() }

    fun stop() = server.stop(0)

    // --- HTTP plumbing ---

    private fun respond(exchange: HttpExchange, handle: () -> JsonElement) {
        val (status, reply) = try {
            200 to handle()
        } catch (e: ApiError) {
            val error = JsonObject().apply {
                addProperty("message", e.message)
                e.code?.let { code -> add("extensions", JsonObject().apply { addProperty("code", code) }) }
            }
            (if (e.code == UNAUTHORIZED) 401 else 200) to JsonObject().apply {
                add("errors", JsonArray().apply { add(error) })
                addProperty("error", e.message)
            }
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (status == 200 && exchange.requestURI.path.startsWith("/gateway") && reply.isJsonObject && reply.asJsonObject.has("error")) 422 else status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun body(exchange: HttpExchange): JsonObject =
        exchange.requestBody.use { String(it.readBytes()) }.let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    // --- Session tokens (HS256 JWTs signed with this run's secret) ---

    private fun issueToken(params: Map<String, String>): JsonElement {
        val user = params["user"]?.takeIf { it.isNotBlank() } ?: throw ApiError("user is required")
        val now = System.currentTimeMillis() / 1000
        val claims = JsonObject().apply {
            addProperty("sub", user)
            addProperty("iat", now)
            addProperty("exp", now + (params["ttl"]?.toLongOrNull() ?: 3600))
            addProperty("sandbox", params["sandbox"] == "true")
        }
        val unsigned = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + b64(claims.toString().toByteArray())
        return JsonObject().apply { addProperty("token", "$unsigned.${sign(unsigned)}") }
    }

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun sign(text: String) = b64(Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(text.toByteArray()))

    /** The claims of the request's bearer token, or UNAUTHORIZED. */
    private fun session(exchange: HttpExchange): JsonObject {
        val parts = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.split(".")
        if (parts == null || parts.size != 3 || !MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).toByteArray(), parts[2].toByteArray())) {
            throw ApiError("Not authorized", UNAUTHORIZED)
        }
        val claims = JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]))).asJsonObject
        if (claims.get("exp").asLong <= System.currentTimeMillis() / 1000) throw ApiError("Session expired", UNAUTHORIZED)
        return claims
    }

    // --- GraphQL operations ---

    private fun graphql(exchange: HttpExchange): JsonElement {
        val request = body(exchange)
        val name = request.get("operationName")?.asString ?: throw ApiError("operationName is required")
        val vars = request.getAsJsonObject("variables") ?: JsonObject()
        val claims = session(exchange)
        val userId = claims.get("sub").asString
        val user = users.getOrPut(userId) { UserState() }
        val result: Any? = when (name) {
            "UserConfiguration" -> userConfiguration(userId, claims)
            "Ping" -> mapOf("ping" to "pong for $userId")
            "Feed" -> feed(user, userId, vars)
            "RevealOffer" -> offer(vars.str("offerId")).let { user.revealed[it.str("id")] = System.currentTimeMillis(); null }
            "ActivateBonus" -> bonusItem(user, bonus(vars.str("bonusId")).also { advanceBonus(user, it, "UNLOCKED", "COMPLETED") })
            "RedeemBonus" -> bonusItem(user, bonus(vars.str("bonusId")).also { redeemBonus(user, it) })
            "ActivateOffer" -> activateOffer(user, vars.str("activationId"))
            "ActivateWelcomeOffer" -> activateWelcomeOffer(user, vars.str("offerId"), vars.get("didReselect")?.asBoolean == true)
            "FavoriteBrand" -> brand(vars.str("brandId")).let { user.favorites.add(it.str("id")); true }
            "UnfavoriteBrand" -> brand(vars.str("brandId")).let { user.favorites.remove(it.str("id")); false }
            "MapVenues" -> mapVenues(vars.location("location") ?: throw ApiError("location is required"), vars.optStr("searchTerm"), vars.strings("categories"))
            "SearchLocations" -> searchLocations(vars.str("query"), vars.location("location"))
            "EducationalAlert" -> list("educationalAlerts").firstOrNull { it.str("id") == vars.str("alertId") }?.get("alert")
                ?: throw ApiError("Unknown alert")
            "Cards" -> user.cards.map { card -> card.deepCopy().apply { user.cardNames[card.str("cardId")]?.let { addProperty("cardName", it) } } }
            "DelinkCard" -> user.cards.removeIf { it.str("cardId") == vars.str("cardId") }.let { if (!it) throw ApiError("Card not found"); null }
            "SetCardName" -> setCardName(user, vars.str("cardId"), vars.str("cardName"))
            "Transactions" -> transactions(user, userId, vars.optStr("cursor"))
            "CardLinkConfiguration" -> data.get("cardLinkConfiguration")
            "VaultClientToken" -> vaultClientToken(userId)
            "LinkCard" -> linkCard(user, userId, vars.str("cardNonce"))
            "OffersWidget" -> offersWidget(user, vars.str("widgetId"))
            else -> throw ApiError("Unknown operation $name")
        }
        return JsonObject().apply { add("data", JsonObject().apply { add(name, gson.toJsonTree(result) ?: JsonNull.INSTANCE) }) }
    }

    private fun userConfiguration(userId: String, claims: JsonObject) = mapOf(
        "userId" to userId,
        "authenticated" to true,
        "sandboxToken" to (claims.get("sandbox")?.asBoolean == true),
        "offersLocked" to false,
        "features" to data.get("features")
    )

    private fun activateOffer(user: UserState, activationId: String): Any {
        val offer = list("offers").firstOrNull { it.str("id") == activationId && it.get("activationRequired")?.asBoolean == true }
            ?: throw ApiError("Unknown offer")
        user.activations.add(activationId)
        return activationDetails(user, offer)
    }

    private fun activateWelcomeOffer(user: UserState, offerId: String, didReselect: Boolean): Any? {
        list("welcomeOffers").firstOrNull { it.str("id") == offerId } ?: throw ApiError("Unknown welcome offer")
        if (user.welcomeOffer != null && !didReselect) throw ApiError("A welcome offer is already selected")
        user.welcomeOffer = offerId
        return null
    }

    private fun setCardName(user: UserState, cardId: String, cardName: String): JsonObject {
        val card = user.cards.firstOrNull { it.str("cardId") == cardId } ?: throw ApiError("Card not found")
        if (cardName.isBlank()) user.cardNames.remove(cardId) else user.cardNames[cardId] = cardName.trim()
        return card.deepCopy().apply { user.cardNames[cardId]?.let { addProperty("cardName", it) } }
    }

    // --- Card vault (client token, gateway side, linking) ---

    private fun vaultClientToken(userId: String): String {
        val fingerprint = UUID.randomUUID().toString()
        gatewayClients[fingerprint] = userId
        val token = JsonObject().apply {
            addProperty("gatewayUrl", "$url/gateway")
            addProperty("authorizationFingerprint", fingerprint)
        }
        return Base64.getEncoder().encodeToString(token.toString().toByteArray())
    }

    private fun gateway(exchange: HttpExchange): JsonElement {
        val userId = gatewayClients[exchange.requestHeaders.getFirst("Authorization").orEmpty()] ?: throw ApiError("Invalid client token")
        val card = body(exchange)
        return when (exchange.requestURI.path.removePrefix("/gateway/")) {
            "configuration" -> JsonObject().apply { addProperty("ready", true) }
            "tokenize" -> {
                val cvv = card.optStr("cvv").orEmpty()
                if (!cvv.matches(Regex("\\d{3,4}"))) throw ApiError("Invalid security code")
                val number = card.optStr("number")
                if (number != null) {
                    if (!luhn(number)) throw ApiError("Invalid card number")
                    val month = card.optStr("expirationMonth")?.toIntOrNull() ?: 0
                    val year = 2000 + (card.optStr("expirationYear")?.toIntOrNull() ?: 0) % 100
                    val now = LocalDateTime.now()
                    if (month !in 1..12 || year * 12 + month < now.year * 12 + now.monthValue) throw ApiError("Invalid expiration date")
                }
                val nonce = "nonce-" + UUID.randomUUID()
                nonces[nonce] = VaultedCard(userId, number, card.optStr("expirationMonth"), card.optStr("expirationYear"), card.optStr("postalCode"))
                JsonObject().apply { addProperty("nonce", nonce) }
            }
            else -> throw ApiError("Unknown gateway path")
        }
    }

    private fun luhn(number: String) = number.length in 12..19 && number.all { it.isDigit() } &&
        number.reversed().mapIndexed { i, c -> (c - '0').let { d -> if (i % 2 == 1) (d * 2).let { it / 10 + it % 10 } else d } }.sum() % 10 == 0

    private fun linkCard(user: UserState, userId: String, cardNonce: String): Any {
        val vaulted = nonces.remove(cardNonce)?.takeIf { it.userId == userId && it.number != null } ?: throw ApiError("Invalid card nonce")
        val number = vaulted.number!!
        val network = network(number)
        if (data.getAsJsonObject("cardLinkConfiguration").getAsJsonArray("rejectedNetworks").any { it.asString == network }) {
            throw ApiError("$network cards cannot be linked")
        }
        if (user.cards.any { it.str("last4") == number.takeLast(4) && it.str("cardNetwork") == network }) throw ApiError("This card is already linked")
        val card = JsonObject().apply {
            addProperty("cardId", sha(userId + number).take(12))
            addProperty("last4", number.takeLast(4))
            addProperty("cardNetwork", network)
        }
        user.cards.add(card)
        return mapOf("card" to card)
    }

    private fun network(number: String) = when {
        number.startsWith("4") -> "VISA"
        number.take(2).toInt() in 51..55 || number.take(4).toInt() in 2221..2720 -> "MASTERCARD"
        number.startsWith("34") || number.startsWith("37") -> "AMEX"
        number.startsWith("6011") || number.startsWith("65") -> "DISCOVER"
        else -> "UNKNOWN"
    }

    private fun sha(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    // --- Places ---

    private fun distanceKm(a: Pair<Double, Double>, b: Pair<Double, Double>): Double {
        val (lat1, lon1) = Math.toRadians(a.first) to Math.toRadians(a.second)
        val (lat2, lon2) = Math.toRadians(b.first) to Math.toRadians(b.second)
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lon2 - lon1) / 2).pow(2)
        return 2 * 6371 * asin(sqrt(h))
    }

    private fun JsonObject.point() = get("lat").asDouble to get("lon").asDouble

    private fun searchLocations(text: String, near: Pair<Double, Double>?): List<Map<String, Any?>> {
        val term = text.trim().lowercase()
        if (term.isEmpty()) return emptyList()
        val places = list("locations").flatMap { venue ->
            val city = venue.str("city") + ", " + venue.str("state")
            listOf(
                Triple(city, "CITY", null),
                Triple(venue.str("postalCode"), "POSTAL_CODE", city),
                Triple(venue.str("address"), "ADDRESS", city),
                Triple(brand(venue.str("brandId")).str("name"), "BUSINESS", venue.str("address") + ", " + city)
            ).map { it to venue.point() }
        }.filter { it.first.first.lowercase().contains(term) }
            .groupBy { it.first }
            .map { (place, points) -> place to (points.sumOf { it.second.first } / points.size to points.sumOf { it.second.second } / points.size) }
        return places.sortedBy { (_, point) -> near?.let { distanceKm(it, point) } ?: 0.0 }.take(10).map { (place, point) ->
            mapOf("name" to place.first, "description" to place.third, "poiType" to place.second, "location" to mapOf("lat" to point.first, "lon" to point.second))
        }
    }

    private fun mapVenues(near: Pair<Double, Double>, term: String?, categories: List<String>?): List<Any> =
        list("locations").filter { venue ->
            val brand = brand(venue.str("brandId"))
            distanceKm(near, venue.point()) <= MAP_RADIUS_KM && matches(brand, term) && (categories.isNullOrEmpty() || brand.str("category") in categories)
        }.sortedBy { distanceKm(near, it.point()) }.map { venue(it, near) }

    private fun matches(brand: JsonObject, term: String?) = term.isNullOrBlank() ||
        brand.str("name").contains(term.trim(), true) || brand.str("category").contains(term.trim(), true)

    // --- Feeds ---

    private val startedAt = System.currentTimeMillis()

    private fun feed(user: UserState, userId: String, vars: JsonObject): Any {
        val feedId = vars.str("feedId")
        val userLocation = vars.location("userLocation")
        val cursor = vars.optStr("cursor")?.toIntOrNull() ?: 0
        val header: Any?
        val inlineHeader: List<Any>?
        val sections: List<Any>
        var nextCursor: String? = null
        when {
            feedId == "main" -> {
                val segment = vars.optStr("segmentId")?.takeIf { it != ALL }
                val showBy = vars.get("showBy")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }.orEmpty()
                val type = showBy.firstOrNull { it.str("id") == TYPE_SELECTOR }?.strings("options")?.firstOrNull()
                val categories = showBy.firstOrNull { it.str("id") == CATEGORY_SELECTOR }?.strings("options").orEmpty()
                val term = vars.optStr("searchTerm")
                val near = vars.location("searchLocation")
                val brands = list("brands").filter { brand ->
                    val offer = offerOf(brand)
                    (segment == null || brand.str("category") == segment) && matches(brand, term) &&
                        (categories.isEmpty() || brand.str("category") in categories) &&
                        (type == null || (type == ONLINE) == offer.get("online").asBoolean) &&
                        (near == null || offer.get("online").asBoolean || venuesOf(brand).any { distanceKm(near, it.point()) <= MAP_RADIUS_KM })
                }.sortedBy { brand -> userLocation?.let { here -> venuesOf(brand).minOfOrNull { distanceKm(here, it.point()) } } ?: Double.MAX_VALUE }
                val page = brands.drop(cursor).take(PAGE_SIZE)
                if (cursor + PAGE_SIZE < brands.size) nextCursor = (cursor + PAGE_SIZE).toString()
                // The program's name as title, and the way to the account summary.
                header = mapOf(TYPE to "TitleView", "title" to null, "titleView" to mapOf(TYPE to "Title", "useProgramNameForTitle" to true, "dynamicTitle" to null),
                    "rightItem" to mapOf(TYPE to "Text", "title" to "Account", "badge" to null, "action" to action("poweredbydosh://account_summary")))
                inlineHeader = if (cursor > 0) null else mainInlineHeader(type, categories, term)
                sections = list("sections").filter { cursor == 0 || it.str("type") == "brands" }.mapNotNull { section ->
                    val items: List<Any> = when (section.str("type")) {
                        "account" -> listOf(accountSummaryItem(user, userId))
                        "welcome" -> listOf(welcomeItem(user))
                        "bonuses" -> list("bonuses").map { bonusItem(user, it) }
                        "activations" -> brands.map { offerOf(it) }.filter { it.get("activationRequired").asBoolean }.map { activationItem(user, it) }
                        "picks" -> list("educationCards").map { educationItem(it) } + list("mysteryOffers").filter { mystery ->
                            brands.any { it.str("id") == offer(mystery.str("offerId")).str("brandId") } }.map { revealItem(user, it) }
                        "ending" -> brands.map { offerOf(it) }.filter { it.has("boostHours") && System.currentTimeMillis() < boostEnd(it) }.map { timeBasedItem(it) }
                        "map" -> userLocation?.let { here -> mapVenues(here, term, segment?.let { listOf(it) }) }
                            ?.takeIf { it.isNotEmpty() }?.let { listOf(mapOf(TYPE to "ContentFeedItemMap", "id" to "map", "analytics" to analytics("map"), "venues" to it)) }.orEmpty()
                        else -> page.map { brandItem(user, it, "CASHBACK") }
                    }
                    items.takeIf { it.isNotEmpty() }?.let { section(section.str("id"), section.optStr("title"), if (section.str("type") in listOf("account", "brands", "picks")) VERTICAL else HORIZONTAL, it) + ("actionButton" to section.get("actionButton")) }
                }
            }
            feedId == "favorites" -> {
                header = mapOf(TYPE to "Basic", "title" to "Favorites")
                inlineHeader = null
                sections = list("brands").filter { it.str("id") in user.favorites }.map { brandItem(user, it, "FAVORITE_STATUS") }
                    .let { if (it.isEmpty()) emptyList() else listOf(section("favorites", null, VERTICAL, it)) }
            }
            feedId == "settings" -> {
                header = mapOf(TYPE to "Basic", "title" to "Settings")
                inlineHeader = null
                sections = listOf(section("settings", null, VERTICAL, listOf(
                    mapOf(TYPE to "ContentFeedItemSettingsRow", "id" to "cards", "analytics" to analytics("cards"), "title" to "Linked cards",
                        "subtitle" to "${user.cards.size} linked", "urlAction" to action("poweredbydosh://cards")),
                    mapOf(TYPE to "ContentFeedItemSettingsRow", "id" to "how-it-works", "analytics" to analytics("how-it-works"), "title" to "How it works",
                        "subtitle" to null, "urlAction" to action("poweredbydosh://educational_alert/how-it-works"))
                )))
            }
            feedId.startsWith("brand/") -> {
                val brand = brand(feedId.removePrefix("brand/"))
                val offer = offerOf(brand)
                header = mapOf(TYPE to "Logo", "hero" to null, "title" to brand.str("name"), "subtitle" to brand.str("category"),
                    "logo" to image(brand.str("logo")), "favoritedBrand" to mapOf("brandId" to brand.str("id"), "brandName" to brand.str("name")))
                inlineHeader = null
                val venues = venuesOf(brand).sortedBy { venue -> userLocation?.let { distanceKm(it, venue.point()) } ?: 0.0 }.map { venueDetails(it, offer) }
                sections = listOfNotNull(
                    section("offer", null, VERTICAL, listOf(if (offer.get("activationRequired").asBoolean) activationItem(user, offer) else brandItem(user, brand, "CASHBACK"))),
                    // An offer with its own action (the interstitial link and its content) gets a button for it, with its terms, and a share button that shares its cash back and shop link.
                    offer.getAsJsonObject("action")?.let { action ->
                        section("shop", null, VERTICAL, listOf(mapOf(TYPE to "ContentFeedItemInlineOffer", "id" to "shop-" + offer.str("id"),
                            "analytics" to analytics(offer.str("id")), "title" to "Shop online", "description" to "Earn ${offer.get("percent").asInt}% cash back at ${brand.str("name")}",
                            "iconActionButton" to mapOf("title" to "Shop now", "action" to action), "moreInfo" to offer.get("moreInfo")),
                            mapOf(TYPE to "ContentFeedItemOfferShare", "id" to "share-" + offer.str("id"), "analytics" to analytics(offer.str("id")), "buttonTitle" to "Share this offer",
                                "shareText" to "Earn ${offer.get("percent").asInt}% cash back at ${brand.str("name")}", "url" to URLDecoder.decode(action.str("url").substringAfter("url="), "UTF-8"))))
                    },
                    venues.takeIf { it.isNotEmpty() }?.let {
                        section("locations", "Participating locations", VERTICAL, listOf(mapOf(TYPE to "ContentFeedItemVenues", "id" to "venues-" + brand.str("id"),
                            "analytics" to analytics(brand.str("id")), "venues" to it, "showSupportedCards" to false, "offerName" to brand.str("name"), "offerId" to offer.str("id"))))
                    }
                )
            }
            else -> {
                val brands = list("brands").filter { it.str("category").equals(feedId, true) }
                val section = list("sections").firstOrNull { it.str("id") == feedId }
                if (brands.isEmpty() && section == null) throw ApiError("Unknown feed")
                return feed(user, userId, vars.deepCopy().apply {
                    addProperty("feedId", "main")
                    if (brands.isNotEmpty()) addProperty("segmentId", brands.first().str("category"))
                }).let { page ->
                    @Suppress("UNCHECKED_CAST")
                    (page as Map<String, Any?>) + mapOf("inlineHeader" to null, "contentFeedHeader" to mapOf(TYPE to "Basic", "title" to (section?.str("title") ?: brands.first().str("category"))),
                        "sections" to (page["sections"] as List<Map<String, Any?>>).filter { section == null || it["id"] == feedId })
                }
            }
        }
        return mapOf("sections" to sections, "inlineHeader" to inlineHeader, "contentFeedHeader" to header, "floatingActionCard" to null,
            "feedContext" to mapOf("segmentId" to (vars.optStr("segmentId") ?: ALL)), "nextCursor" to nextCursor)
    }

    private fun mainInlineHeader(type: String?, categories: List<String>, term: String?): List<Any> {
        val options = listOf(ONLINE to "Online", IN_STORE to "In store")
        val categoryOptions = list("brands").map { it.str("category") }.distinct()
        return listOf(
            mapOf(TYPE to "SearchBar", "scrollEffect" to NONE, "search" to mapOf("id" to "search", "analytics" to analytics("search"), "feedValueTitle" to term,
                "feedPlaceholder" to "Search brands", "urlAction" to action("poweredbydosh://search_edit?term_placeholder=Brand&location_placeholder=City"))),
            mapOf(TYPE to "SegmentBar", "scrollEffect" to NONE, "segments" to (listOf(ALL to "All") + list("brands").map { it.str("category") }.distinct().map { it to it })
                .map { (id, title) -> mapOf("id" to id, "title" to title) }),
            mapOf(TYPE to "FilterBar", "scrollEffect" to NONE, "filterBar" to mapOf("title" to "Filters",
                "showByOptions" to listOf(mapOf("id" to TYPE_SELECTOR, "title" to "Offer type", "mode" to "SINGLE",
                    "options" to options.map { (id, title) -> mapOf("id" to id, "title" to title, "isSelected" to (id == type)) }),
                    mapOf("id" to CATEGORY_SELECTOR, "title" to "Category", "mode" to "MULTIPLE",
                        "options" to categoryOptions.map { mapOf("id" to it, "title" to it, "isSelected" to (it in categories)) })),
                "selectedOptions" to options.filter { it.first == type }.map { (id, title) -> mapOf("id" to id, "selectorId" to TYPE_SELECTOR, "title" to title) } +
                    categories.map { mapOf("id" to it, "selectorId" to CATEGORY_SELECTOR, "title" to it) }))
        )
    }

    private fun section(id: String, title: String?, layout: String, items: List<Any>) = mapOf(TYPE to "Standard", "id" to id, "title" to title,
        "analytics" to analytics(id), "style" to mapOf("layout" to layout), "content" to mapOf("items" to items))

    private fun analytics(id: String) = listOf(mapOf("key" to "id", "value" to id))

    private fun action(url: String) = mapOf("url" to url)

    private fun image(url: String) = mapOf("url" to url, "scalingMode" to "FIT")

    private fun offerOf(brand: JsonObject) = list("offers").first { it.str("brandId") == brand.str("id") }

    private fun venuesOf(brand: JsonObject) = list("locations").filter { it.str("brandId") == brand.str("id") }

    private fun brandLink(brand: JsonObject) =
        "poweredbydosh://brand/${brand.str("id")}?name=${URLEncoder.encode(brand.str("name"), "UTF-8")}&logo=${URLEncoder.encode(brand.str("logo"), "UTF-8")}"

    /** The offer's cash back; a boost runs for its first `boostHours` after the server started. */
    private fun cashBack(offer: JsonObject): Map<String, Any?> {
        val display = "${offer.get("percent").asInt}%"
        val boost = offer.get("boostPercent")?.asInt?.let { percent ->
            val end = boostEnd(offer)
            mapOf(TYPE to "CashBackAmplifiedCountDown", "interval" to "${java.time.Instant.ofEpochMilli(startedAt)}/${java.time.Instant.ofEpochMilli(end)}",
                "cashBack" to mapOf("display" to "$percent%", "label" to "cash back"),
                "state" to if (System.currentTimeMillis() < end) "STARTED" else "FINISHED")
        }
        return mapOf("display" to display, "label" to "cash back", "analyticAmount" to offer.get("percent").asFloat, "analyticType" to "PERCENT",
            "cashBackFixedDetails" to mapOf("display" to display, "label" to "cash back", "modifier" to boost))
    }

    private fun boostEnd(offer: JsonObject) = startedAt + offer.get("boostHours").asLong * 3_600_000

    private fun educationItem(card: JsonObject) = mapOf(TYPE to "ContentFeedItemEducationCard", "id" to card.str("id"), "analytics" to analytics(card.str("id")),
        "title" to card.str("title"), "description" to card.str("description"),
        "actionButton" to mapOf("title" to card.str("button"), "action" to action(card.str("action"))), "dismissable" to card.get("dismissable").asBoolean)

    /** A mystery offer: the brand and its cash back show once the user slid it open, which the server keeps. */
    private fun revealItem(user: UserState, mystery: JsonObject): Map<String, Any?> {
        val offer = offer(mystery.str("offerId"))
        val brand = brand(offer.str("brandId"))
        return mapOf(TYPE to "ContentFeedItemSlideToRevealCard", "id" to offer.str("id"), "analytics" to analytics(offer.str("id")),
            "cashBack" to cashBack(offer), "isRevealed" to user.revealed.containsKey(offer.str("id")), "action" to action(brandLink(brand)),
            "backgroundColor" to mystery.str("backgroundColor"), "preface" to mystery.str("preface"),
            "title" to "${offer.get("percent").asInt}% cash back at ${brand.str("name")}", "logo" to image(brand.str("logo")))
    }

    private fun timeBasedItem(offer: JsonObject): Map<String, Any?> {
        val brand = brand(offer.str("brandId"))
        val hours = (boostEnd(offer) - System.currentTimeMillis()) / 3_600_000
        return mapOf(TYPE to "ContentFeedItemTimeBasedOfferCard", "id" to "ending-" + offer.str("id"), "analytics" to analytics(offer.str("id")),
            "cashBack" to cashBack(offer), "title" to brand.str("name"), "formattedSubtitle" to mapOf("htmlText" to "Boost ends in <b>$hours h</b>", "plainText" to "Boost ends in $hours h"),
            "tertiaryTitle" to brand.str("category"), "logo" to image(brand.str("logo")), "hasInstantOffer" to false, "action" to action(brandLink(brand)))
    }

    private fun activationDetails(user: UserState, offer: JsonObject) =
        mapOf("activated" to (offer.str("id") in user.activations), "activationId" to offer.str("id"))

    private fun brandItem(user: UserState, brand: JsonObject, displayPreference: String): Map<String, Any?> {
        val offer = offerOf(brand)
        val venues = venuesOf(brand).size
        return mapOf(TYPE to "ContentFeedItemBrandInfo", "id" to brand.str("id"), "analytics" to analytics(brand.str("id")),
            "displayPreference" to displayPreference, "action" to action(brandLink(brand)), "logo" to image(brand.str("logo")),
            "hasInstantOffer" to false, "title" to brand.str("name"), "cashBack" to cashBack(offer), "numberOfOffers" to 1,
            "additionalInfo" to if (offer.get("online").asBoolean) "Online" else "In store · $venues location${if (venues == 1) "" else "s"}",
            "isFavorite" to (brand.str("id") in user.favorites), "shouldAnimate" to false)
    }

    private fun activationItem(user: UserState, offer: JsonObject): Map<String, Any?> {
        val brand = brand(offer.str("brandId"))
        return mapOf(TYPE to "ContentFeedItemActivation", "id" to offer.str("id"), "analytics" to analytics(offer.str("id")),
            "offerItemActivationDetails" to activationDetails(user, offer), "action" to action(brandLink(brand)), "logo" to image(brand.str("logo")),
            "title" to brand.str("name"), "description" to "Activate to earn ${offer.get("percent").asInt}% cash back", "cashBack" to cashBack(offer),
            // A boosted offer's activation ends with its boost.
            "expiration" to offer.get("boostHours")?.let { java.time.Instant.ofEpochMilli(boostEnd(offer)).toString() })
    }

    private fun venue(venue: JsonObject, near: Pair<Double, Double>?): Map<String, Any?> {
        val brand = brand(venue.str("brandId"))
        val offer = offerOf(brand)
        return mapOf("id" to venue.str("id"), "brand" to mapOf("id" to brand.str("id"), "name" to brand.str("name"), "logo" to image(brand.str("logo"))),
            "offer" to mapOf("id" to offer.str("id"), "cashBack" to cashBack(offer)), "location" to mapOf("lat" to venue.point().first, "lon" to venue.point().second),
            "distance" to near?.let { mapOf("formatted" to "%.1f km".format(distanceKm(it, venue.point()))) })
    }

    private fun venueDetails(venue: JsonObject, offer: JsonObject): Map<String, Any?> {
        val phone = venue.str("phone")
        return mapOf("displayableAddress" to "${venue.str("address")}, ${venue.str("city")}, ${venue.str("state")} ${venue.str("postalCode")}",
            "phone" to mapOf("countryCode" to "1", "phoneNumber" to phone, "displayablePhoneNumber" to "(${phone.take(3)}) ${phone.substring(3, 6)}-${phone.drop(6)}"),
            "hours" to emptyList<Any>(), "offer" to mapOf("cashBack" to cashBack(offer)), "lat" to venue.point().first, "lon" to venue.point().second)
    }

    private fun welcomeItem(user: UserState): Map<String, Any?> {
        val offers = list("welcomeOffers").map { welcome ->
            val offer = offer(welcome.str("offerId"))
            // The welcome offer raises the offer's cash back for the user who picks it.
            val welcomeCashBack = mapOf("display" to "${welcome.get("percent").asInt}%", "label" to "cash back")
            mapOf("id" to welcome.str("id"), "analytics" to analytics(welcome.str("id")), "image" to image(welcome.str("image")),
                "title" to brand(offer.str("brandId")).str("name"), "cashBack" to mapOf("display" to "${offer.get("percent").asInt}%", "label" to "cash back",
                    "modifier" to mapOf(TYPE to "CashBackAmplifiedCountDown", "interval" to "${java.time.Instant.ofEpochMilli(startedAt)}/${java.time.Instant.ofEpochMilli(startedAt).plus(java.time.Duration.ofDays(365))}",
                        "cashBack" to welcomeCashBack, "state" to "STARTED")))
        }
        val modal = "poweredbydosh://welcome_offer?" + listOf("title" to "Pick your welcome offer", "subtitle" to "Earn extra cash back at the brand you pick.", "button" to "Select")
            .joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
        return mapOf(TYPE to "ContentFeedItemWelcomeOffer", "id" to "welcome", "analytics" to analytics("welcome"), "offers" to offers,
            "button" to if (user.welcomeOffer == null) "Choose" else "Change", "buttonAction" to action(modal), "selectedOffer" to offers.firstOrNull { it["id"] == user.welcomeOffer },
            "subText" to mapOf("htmlText" to "Earn extra cash back at the brand you pick.", "plainText" to "Earn extra cash back at the brand you pick."))
    }

    // --- Bonuses: UNLOCKED -> (activate) COMPLETED -> (redeem, as often as the client asks) REDEEMED, which pays the reward once ---

    private fun advanceBonus(user: UserState, bonus: JsonObject, from: String, to: String) {
        val state = user.bonuses[bonus.str("id")] ?: "UNLOCKED"
        if (state != from) throw ApiError("Bonus is $state")
        user.bonuses[bonus.str("id")] = to
    }

    private fun redeemBonus(user: UserState, bonus: JsonObject) {
        if (user.bonuses[bonus.str("id")] == "REDEEMED") return
        advanceBonus(user, bonus, "COMPLETED", "REDEEMED")
        user.rewards.add(JsonObject().apply {
            addProperty("description", bonus.str("title"))
            addProperty("amountCents", bonus.get("rewardCents").asInt)
            addProperty("at", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString())
        })
    }

    private fun bonusItem(user: UserState, bonus: JsonObject): Map<String, Any?> {
        val state = (user.bonuses[bonus.str("id")] ?: "UNLOCKED").replace("REDEEMED", "COMPLETED")
        val alert = mapOf("title" to bonus.str("title"), "body" to mapOf("htmlText" to bonus.optStr("subtitle"), "plainText" to bonus.optStr("subtitle")),
            "actionButton" to mapOf("title" to if (state == "UNLOCKED") "Activate" else "OK", "action" to action("poweredbydosh://noop")))
        val metadata = mapOf("state" to state, "title" to bonus.str("title"), "subtitle" to bonus.optStr("subtitle"), "alert" to alert)
        val award = if (state == "COMPLETED") mapOf(TYPE to "ContentFeedItemBonusAwardReward", "metadata" to metadata,
            "cashBack" to mapOf("display" to money(bonus.get("rewardCents").asInt), "label" to "bonus"))
        else mapOf(TYPE to "ContentFeedItemBonusAwardStart", "metadata" to metadata)
        return mapOf(TYPE to "ContentFeedItemBonus", "id" to bonus.str("id"), "analytics" to analytics(bonus.str("id")), "bonus" to award)
    }

    private fun money(cents: Int) = "$%d.%02d".format(cents / 100, cents % 100)

    // --- Transactions, from the sample purchases (cash back at the brand's rate) and the rewards paid ---

    private fun transactions(user: UserState, userId: String, cursor: String?): Any {
        val now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
        val (pending, items) = transactionItems(user, userId, now)
        val offset = cursor?.toIntOrNull() ?: 0
        val (earned, earnedThisYear) = earnings(items, now)
        return mapOf("headerDetail" to "Lifetime earnings ${money(earned)}", "transactionInfo" to mapOf("info" to "Earned in ${now.year}: ${money(earnedThisYear)}"), "pendingTransactionsTitle" to "Pending",
            "pendingTransactions" to if (offset == 0) pending else emptyList(), "transactionsTitle" to "Recent activity",
            "items" to items.drop(offset).take(TRANSACTIONS_PAGE_SIZE), "nextCursor" to (offset + TRANSACTIONS_PAGE_SIZE).takeIf { it < items.size }?.toString())
    }

    /** Cash back and rewards paid: in all, and in this year. */
    private fun earnings(items: List<Map<String, Any?>>, now: LocalDateTime): Pair<Int, Int> {
        val succeeded = items.filter { it["status"] == "SUCCEEDED" }
        return succeeded.sumOf { (it["amount"] as Map<*, *>)["amount"] as Int } to
            succeeded.filter { LocalDateTime.parse(it["timestamp"] as String).year == now.year }.sumOf { (it["amount"] as Map<*, *>)["amount"] as Int }
    }

    /** The main feed's account summary: what the user has earned, opening the account summary. */
    private fun accountSummaryItem(user: UserState, userId: String): Map<String, Any?> {
        val now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
        val (earned, earnedThisYear) = earnings(transactionItems(user, userId, now).second, now)
        return mapOf(TYPE to "ContentFeedItemAccountSummary", "id" to "account-summary", "analytics" to analytics("account-summary"),
            "action" to action("poweredbydosh://account_summary"), "subtitle" to "${user.cards.size} linked card${if (user.cards.size == 1) "" else "s"}",
            "lifeTimeReward" to mapOf("title" to "Lifetime", "money" to mapOf("display" to money(earned), "amount" to earned)),
            "currentYearReward" to mapOf("title" to "In ${now.year}", "money" to mapOf("display" to money(earnedThisYear), "amount" to earnedThisYear)))
    }

    private fun transactionItems(user: UserState, userId: String, now: LocalDateTime): Pair<List<Map<String, Any?>>, List<Map<String, Any?>>> {
        val purchases = list("purchases").filter { userId !in data.strings("accountsWithoutPurchases").orEmpty() }.map { purchase ->
            val brand = brand(purchase.str("brandId"))
            val cents = purchase.get("amountCents").asInt * offerOf(brand).get("percent").asInt / 100
            listOf(purchase.str("status"), now.minusDays(purchase.get("daysAgo").asLong).toString(), brand.str("name"), brand.str("logo"), cents)
        }
        val travel = list("brands").filter { it.str("category") == "Travel" }.map { it.str("name") }
        val pending = purchases.filter { it[0] == "PENDING" }.map { (_, at, name, logo, cents) ->
            mapOf(TYPE to "Deposit", "icon" to image(logo as String), "amount" to mapOf("display" to money(cents as Int), "amount" to cents),
                "description" to name, "information" to "Cash back pending", "localDateTime" to at, "transactionStatus" to "PENDING")
        }
        val items = (purchases.filter { it[0] != "PENDING" }.map { (status, at, name, logo, cents) ->
            mapOf("timestamp" to at, "description" to name, "type" to if (travel.contains(name)) "TRAVEL" else "OTHER", "icon" to image(logo as String),
                "amount" to mapOf("display" to money(cents as Int), "amount" to cents), "isCashback" to true, "status" to status,
                "alert" to if (status == "FAILED") mapOf(TYPE to "BasicAlert", "title" to "Cash back declined", "body" to "This purchase did not qualify for cash back.", "button" to "OK") else null)
        } + user.rewards.map { reward ->
            mapOf("timestamp" to reward.str("at"), "description" to reward.str("description"), "type" to "OTHER",
                "amount" to mapOf("display" to money(reward.get("amountCents").asInt), "amount" to reward.get("amountCents").asInt),
                "isCashback" to false, "status" to "SUCCEEDED")
        }).sortedByDescending { it["timestamp"] as String }
        return pending to items
    }

    // --- Offers widget: the activations still open to the user ---

    private fun offersWidget(user: UserState, widgetId: String): Any {
        val widget = list("widgets").firstOrNull { it.str("id") == widgetId } ?: throw ApiError("Unknown widget")
        val open = list("offers").filter { it.get("activationRequired").asBoolean && it.str("id") !in user.activations }
        val button = mapOf("title" to "See all offers", "action" to action("poweredbydosh://feed"))
        return if (open.isEmpty()) mapOf(TYPE to "OffersWidgetEmpty", "title" to widget.str("title"), "description" to widget.str("description"),
            // The library opens the widget's program education from this button.
            "button" to mapOf("title" to "How it works", "action" to action("poweredbydosh://noop")))
        else mapOf(TYPE to "OffersWidget", "offerItems" to open.map { mapOf(TYPE to "OffersWidgetItemActivation", "item" to activationItem(user, it)) }, "button" to button)
    }

    // --- Data helpers ---

    private fun list(name: String): List<JsonObject> = data.getAsJsonArray(name)?.map { it.asJsonObject }.orEmpty()

    private fun brand(id: String) = list("brands").firstOrNull { it.str("id") == id } ?: throw ApiError("Unknown brand")

    private fun offer(id: String) = list("offers").firstOrNull { it.str("id") == id } ?: throw ApiError("Unknown offer")

    private fun bonus(id: String) = list("bonuses").firstOrNull { it.str("id") == id } ?: throw ApiError("Unknown bonus")

    private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: throw ApiError("$name is required")

    private fun JsonObject.optStr(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.strings(name: String): List<String>? = get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }

    private fun JsonObject.location(name: String) = get(name)?.takeIf { it.isJsonObject }?.asJsonObject?.point()

    companion object {
        private const val UNAUTHORIZED = "UNAUTHORIZED"
        private const val MAP_RADIUS_KM = 50.0
        private const val PAGE_SIZE = 4
        /** A page of transactions fills more than a phone's screen, so that the list scrolls to load the next. */
        private const val TRANSACTIONS_PAGE_SIZE = 10
        private const val TYPE = "__typename"
        private const val ALL = "all"
        private const val TYPE_SELECTOR = "type"
        private const val CATEGORY_SELECTOR = "category"
        private const val ONLINE = "online"
        private const val IN_STORE = "in_store"
        private const val NONE = "NONE"
        private const val VERTICAL = "VERTICAL"
        private const val HORIZONTAL = "HORIZONTAL"
    }
}

/** Starts the server: arguments PORT (0 = free) and DATA_FILE; prints its URL. */
fun main(args: Array<String>) {
    val server = RewardsServer(File(args.getOrElse(1) { "stubs/server/rewards-data.json" }), args.getOrElse(0) { "0" }.toInt()).start()
    println("Rewards server listening on ${server.url}")
}
