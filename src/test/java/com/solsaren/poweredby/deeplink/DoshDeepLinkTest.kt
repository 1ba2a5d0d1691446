/*
 * Checks DoshDeepLink.from on three kinds of input. A plain library link comes back unchanged. A
 * dosh_context link is replaced by the action inside its Base64 JSON, under either scheme. A
 * context link without its parameter, or an unrelated web URL, gives null.
 */
package com.solsaren.poweredby.deeplink

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DoshDeepLinkTest {

    @Test
    fun `a plain link is kept, a context link is decoded, another kind gives null`() {
        val plain = "poweredbydosh://offers_map"
        assertEquals(plain, DoshDeepLink.from(plain)!!.uri.toString())

        val action = "poweredbydosh://brand_offers?brandId=42"
        // NO_WRAP keeps the encoding on one line so it fits in the query.
        val context = Base64.encodeToString("""{"action":"$action"}""".toByteArray(), Base64.NO_WRAP)
        assertEquals(action, DoshDeepLink.from("poweredbydosh://dosh_context?context=$context")!!.uri.toString())
        assertEquals(action, DoshDeepLink.from("https://dosh_context?context=$context")!!.uri.toString())

        assertNull(DoshDeepLink.from("poweredbydosh://dosh_context"))
        assertNull(DoshDeepLink.from("https://example.org/offers"))
    }
}
