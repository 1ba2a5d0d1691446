/*
 * Turns the JSON that ApolloUtility returns into model objects through one configured Gson.
 * Abstract dosh types are resolved by their __typename, UrlAction is built from its url through
 * the deep-link manager, and maps are created as LinkedHashMap to keep key order. fetch blocks the
 * calling thread; query wraps it in a Single, so nothing is sent until subscription.
 */
package com.solsaren.network.threading

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonDeserializer
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.solsaren.network.apollo.ApolloUtility
import dosh.core.deeplink.DeepLinkAction
import dosh.core.deeplink.DeepLinkManager
import dosh.core.model.Image
import dosh.core.model.UrlAction
import dosh.core.model.UrlActionAnalytics
import dosh.core.model.feed.Analytic
import dosh.core.redux.appstate.OfferInterstitials
import org.joda.time.DateTime
import org.joda.time.Interval
import org.joda.time.LocalDateTime
import rx.Single
import java.lang.reflect.Modifier
import java.lang.reflect.Type

/**
 * Rx wrappers around [ApolloUtility] that map an operation's result onto the model types: a sealed
 * type is chosen by the reply's `__typename`, and URL actions are parsed by the deep-link manager.
 */
class RxApolloUtility(private val apolloUtility: ApolloUtility, private val deepLinkManager: DeepLinkManager) {

    /**
     * Public so that JSON fetched directly, such as the user configuration, is mapped with the
     * same adapters.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapterFactory(SealedTypeFactory)
        .registerTypeAdapter(UrlAction::class.java, JsonDeserializer { json, _, context ->
            val action = json.asJsonObject
            // An interstitial link's content comes beside its url.
            val link = deepLinkManager.parse(action.get("url").asString)
            // Without an interstitial object, or for any other kind of link, the parsed link is
            // used unchanged; otherwise a copy of it carries the offer interstitials, logo and
            // analytics read from that object.
            val content = action.getAsJsonObject("interstitial")
            UrlAction(if (link is DeepLinkAction.OfferInterstitials && content != null) link.copy(
                offerInterstitials = context.deserialize(content.get("offerInterstitials"), OfferInterstitials::class.java),
                logo = context.deserialize(content.get("logo"), Image::class.java),
                analytics = context.deserialize(content.get("analytics"), object : TypeToken<List<Analytic>>() {}.type)
            ) else link,
                context.deserialize<UrlActionAnalytics?>(action.get("analytics"), UrlActionAnalytics::class.java))
        })
        .registerTypeAdapter(Map::class.java, InstanceCreator { LinkedHashMap<Any, Any>() })
        .registerTypeAdapter(DateTime::class.java, JsonDeserializer { json, _, _ -> DateTime.parse(json.asString) })
        .registerTypeAdapter(LocalDateTime::class.java, JsonDeserializer { json, _, _ -> LocalDateTime.parse(json.asString) })
        .registerTypeAdapter(Interval::class.java, JsonDeserializer { json, _, _ -> Interval.parse(json.asString) })
        .create()

    /** Runs the operation on the calling thread. */
    fun <T> fetch(operationName: String, variables: Map<String, Any?>, type: Type): T =
        gson.fromJson(apolloUtility.execute(operationName, variables), type)

    /**
     * The Single carries no scheduler, so callers choose the threads.
     */
    fun <T> query(operationName: String, variables: Map<String, Any?>, type: Type): Single<T> =
        Single.fromCallable { fetch<T>(operationName, variables, type) }

    private object SealedTypeFactory : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            val base = type.rawType
            // Only abstract, non-enum classes whose names begin with "dosh." are handled;
            // returning null lets Gson use its normal adapter for everything else.
            if (!base.name.startsWith("dosh.") || !Modifier.isAbstract(base.modifiers) || base.isEnum) return null
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T) = throw UnsupportedOperationException()

                @Suppress("UNCHECKED_CAST")
                override fun read(reader: JsonReader): T? {
                    val json = JsonParser.parseReader(reader)
                    if (json.isJsonNull) return null
                    val name = json.asJsonObject.get("__typename").asString
                    // The subtype is looked up first as a nested class and then as a class in the
                    // same package: base Foo with __typename Bar tries Foo$Bar, then Bar.
                    val subtype = try {
                        Class.forName(base.name + "$" + name)
                    } catch (e: ClassNotFoundException) {
                        Class.forName(base.`package`.name + "." + name)
                    }
                    // Kotlin objects expose a static INSTANCE field; returning it keeps each
                    // singleton unique instead of building a new instance.
                    subtype.fields.firstOrNull { it.name == "INSTANCE" }?.let { return it.get(null) as T }
                    // A concrete subtype is declined by this factory, so its normal adapter reads
                    // the tree that was already parsed.
                    return gson.getAdapter(subtype).fromJsonTree(json) as T
                }
            }
        }
    }
}
