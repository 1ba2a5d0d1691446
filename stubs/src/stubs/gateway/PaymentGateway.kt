/*
 * STAND-IN for the payment gateway's client SDK (card tokenization), which is not rebuilt here.
 * It reads the client token issued by the replacement rewards server (stubs/server),
 * sends the entered card to that server's gateway paths and returns the nonce the server accepts
 * when it links the card.
 */
package stubs.gateway

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

class PaymentGateway(clientToken: String) {
    private val token: JsonObject = Gson().fromJson(String(Base64.getDecoder().decode(clientToken)), JsonObject::class.java)
    private val gatewayUrl = token.get("gatewayUrl").asString
    private val fingerprint = token.get("authorizationFingerprint").asString

    /** Checks the client token with the gateway. */
    fun configure() {
        post("configuration", JsonObject())
    }

    fun tokenizeCard(number: String, expirationMonth: String, expirationYear: String, cvv: String, postalCode: String): String =
        post("tokenize", JsonObject().apply {
            addProperty("number", number)
            addProperty("expirationMonth", expirationMonth)
            addProperty("expirationYear", expirationYear)
            addProperty("cvv", cvv)
            addProperty("postalCode", postalCode)
        }).get("nonce").asString

    fun tokenizeCvv(cvv: String): String = post("tokenize", JsonObject().apply { addProperty("cvv", cvv) }).get("nonce").asString

    private fun post(path: String, body: JsonObject): JsonObject {
        val connection = URL("$gatewayUrl/$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Authorization", fingerprint)
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val ok = connection.responseCode == 200
            val reply = (if (ok) connection.inputStream else connection.errorStream).use { String(it.readBytes()) }
            val json = Gson().fromJson(reply, JsonObject::class.java)
            if (!ok) throw IOException(json?.get("error")?.asString ?: "Gateway error ${connection.responseCode}")
            return json
        } finally {
            connection.disconnect()
        }
    }
}
