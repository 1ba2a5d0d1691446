/*
 * Turns each event into one JSON body: name, timestamp, user id, properties and device map, with
 * the base info entries at the top level. The body is posted asynchronously to the CAE base URL
 * through the shared OkHttp client. track uses the current userId field, while send lets callers
 * such as the impressions tracker pass their own. Failures and unsuccessful responses are only
 * logged; the event is not sent again here.
 */
package dosh.cae

import android.app.Application
import android.util.Log
import com.google.gson.Gson
import dosh.cae.analytics.AnalyticsProvider
import dosh.core.monitors.LifecycleMonitorStore
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Builds each event (name, properties, user, time, base and device info) and posts it as JSON to
 * the CAE URL with the shared client.
 */
class CAEProvider(
    lifecycleMonitorStore: LifecycleMonitorStore,
    app: Application,
    private val okHttpClient: OkHttpClient,
    private val caeProperties: CAEProperties,
    private val baseInfoProvider: CAEBaseInfoProvider,
    private val caeDeviceProvider: CAEDeviceProvider
) : AnalyticsProvider {

    /**
     * The signed-in user, kept current by the repository; empty while unknown.
     */
    var userId: String = ""

    private val gson = Gson()

    override fun track(name: String, properties: Map<String, Any?>) = send(name, properties, userId)

    fun send(name: String, properties: Map<String, Any?>, userId: String?) {
        // The base info is added with +, so any base key equal to an event key would replace the
        // event's value.
        val event = mapOf(
            "name" to name,
            "timestamp" to System.currentTimeMillis(),
            "userId" to userId,
            "properties" to properties,
            "device" to caeDeviceProvider.getDeviceInfo()
        ) + baseInfoProvider.getBaseInfo()
        val request = Request.Builder().url(caeProperties.baseUrl)
            .post(gson.toJson(event).toRequestBody("application/json".toMediaType())).build()
        // enqueue runs the post off the calling thread, so send returns before the request
        // finishes.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w("CAE", "event $name not sent", e)
            }

            // use closes the response, which OkHttp needs in order to release the connection.
            override fun onResponse(call: Call, response: Response) = response.use {
                if (!it.isSuccessful) Log.w("CAE", "event $name refused: ${it.code}")
            }
        })
    }
}
