/*
 * Drives the card-linking screens against the replacement server by clicks and visible texts. Each
 * test builds a fresh example host, hands a cards deep link to the library, and starts the
 * activity the host was asked to open. Results are checked on screen and also through the server's
 * own GraphQL operations, so a pass means the change reached the server. The server lives for the
 * whole class, so cards linked by one test stay on it for the tests after.
 */
package com.solsaren.poweredby.cardlinking

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solsaren.poweredby.PoweredByDosh
import com.solsaren.poweredby.R
import com.solsaren.poweredby.deeplink.DoshDeepLink
import com.solsaren.poweredby.example.ExampleActivity
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.gateway.PaymentGateway
import stubs.server.RewardsServer

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class CardLinkingTest {

    @Test
    fun `from the cards tab a card is linked, another can be added, a refused card shows the server's error, and the tab lists the card`() {
        val screen = open("poweredbydosh://cards")
        val hostCallbacks = mutableListOf<String>()
        // Records the name of each host callback the library delivers; the lambda answers false
        // for every one.
        PoweredByDosh.getInstance()!!.setSupportedCallbacks(listOf("card_link_success")) { name, _ -> hostCallbacks.add(name); false }
        val root = screen.window.decorView
        assertShows(root, "My cards")
        root.findViewById<View>(R.id.connectCreditCardCell).performClick()
        assertShows(root, "Link card")

        // The security info sheet closes back onto the form, not onto the cards tab.
        root.findViewById<View>(R.id.securityInfoButton).performClick()
        assertShows(root, "Your card details are encrypted and stored securely.")
        Host.findByText(root, "Close")!!.performClick()
        assertShows(root, "Link card")

        enterCard(root, "4111111111111111")
        assertShows(root, "Card linked", "VISA ending in 1111")
        // Exactly one success callback for the first link, and none for anything before it.
        assertEquals(listOf("card_link_success"), hostCallbacks)
        Host.findByText(root, "Add another card")!!.performClick()
        assertShows(root, "Link card")
        // The same number again: the server refuses it as already linked, its error text shows in
        // an alert, and the alert's OK returns to the form.
        enterCard(root, "4111111111111111")
        assertShows(root, "This card is already linked")
        Host.findByText(root, "OK")!!.performClick()
        assertShows(root, "Link card")

        Host.findByText(root, "Cancel")!!.performClick()
        // settle returns true only once the form's title is gone, so Cancel must close the form.
        assertTrue(Host.settle { Host.findByText(root, "Link card") == null })
        assertShows(root, "My cards", "VISA ending in 1111", "Add a credit card", "Add a debit card")
    }

    @Test
    fun `the Cards deep link lists the linked cards, and a nickname and an unlink reach the server`() {
        // Links a card without the UI. A client token from the server goes to the payment gateway
        // stub, and the nonce it returns is sent with LinkCard.
        val nonce = PaymentGateway(graphql("VaultClientToken").asString).tokenizeCard("5555555555554444", "12", "30", "123", "94107")
        graphql("LinkCard", JsonObject().apply { addProperty("cardNonce", nonce) })
        // The cards tab is opened only after the link, so its first load lists the card.
        val root = open("poweredbydosh://cards").window.decorView
        val title = "MASTERCARD ending in 4444"
        // Tapping the row (the title's parent) opens an options dialog. The unconditional
        // settle(500) calls just run the looper for half a second each.
        assertShows(root, "My cards", title)

        (Host.findByText(root, title)!!.parent as View).performClick()
        Host.settle(500)
        Host.findByText(ShadowDialog.getLatestDialog().window!!.decorView, "Add or edit card nickname")!!.performClick()
        Host.settle(500)
        (Host.findByText(root, title)!!.parent as View).findViewById<EditText>(R.id.nickname).apply {
            setText("Groceries")
            // The Done action is what sends the nickname. The server, the library's store and a
            // freshly opened cards tab are each checked for it.
            onEditorAction(EditorInfo.IME_ACTION_DONE)
        }
        assertTrue(Host.settle { serverCard("4444")?.get("cardName")?.asString == "Groceries" })
        assertTrue(Host.settle { PoweredByDosh.getInstance()!!.dependencies.store.state.accountsAppState.cards.any { it.cardName == "Groceries" } })
        val reopened = open("poweredbydosh://cards").window.decorView
        assertTrue(Host.settle { listOf(root, reopened).all { (Host.findByText(it, title)?.parent as View?)?.findViewById<EditText>(R.id.nickname)?.text.toString() == "Groceries" } })

        (Host.findByText(root, title)!!.parent as View).performClick()
        Host.settle(500)
        Host.findByText(ShadowDialog.getLatestDialog().window!!.decorView, "Remove card")!!.performClick()
        Host.settle(500)
        // The removal is confirmed with the alert's negative button; the card then leaves both the
        // list and the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(Host.settle { Host.findByText(root, title) == null })
        assertEquals(null, serverCard("4444"))
    }

    @Test
    fun `a number of a network the server's card-link configuration refuses shows its alert and clears the number`() {
        val root = open("poweredbydosh://cards").window.decorView
        assertShows(root, "My cards")
        root.findViewById<View>(R.id.connectCreditCardCell).performClick()
        assertShows(root, "Link card")
        // A full second of looper time passes before the number goes in; the refusal below depends
        // on the server's card-link configuration.
        Host.settle(1_000)
        // The number is set in one go rather than key by key, and the refusal alert appears
        // without pressing Link card.
        root.findViewById<EditText>(R.id.cardNumberField).setText("6011111111111117")
        assertShows(root, "Card not supported", "Cards of this network cannot be linked yet.")
        Host.findByText(root, "OK")!!.performClick()
        assertShows(root, "Link card")
        assertEquals("", root.findViewById<EditText>(R.id.cardNumberField).text.toString())
    }

    private fun open(link: String): Activity {
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        PoweredByDosh.getInstance()!!.handleDeepLink(host, DoshDeepLink.from(link)!!)
        return Host.start(shadowOf(host).nextStartedActivity)
    }

    /** Types a card as a user does, key by key (the input filters run per key), field by field, and presses "Link card". */
    private fun enterCard(root: View, number: String) {
        // Each key gets 50 ms of looper time and each field 300 ms more, so a 16-digit number
        // takes 1.1 s before the next field starts. The expiry is typed as four bare digits.
        listOf(R.id.cardNumberField to number, R.id.expirationDateField to "1230", R.id.cvvField to "123", R.id.zipCodeField to "94107")
            .forEach { (id, keys) -> keys.forEach { root.findViewById<EditText>(id).text.append(it); Host.settle(50) }; Host.settle(300) }
        root.findViewById<View>(R.id.lockedAddCardButton).performClick()
    }

    /**
     * Waits up to settle's default 15 s for all texts at once; the failure message lists what was
     * visible.
     */
    private fun assertShows(root: View, vararg texts: String) =
        assertTrue("expected ${texts.toList()}, found ${Host.texts(root)}", Host.settle { Host.texts(root).containsAll(texts.toList()) })

    /**
     * The server's card with these last four digits, or null when none is linked.
     */
    private fun serverCard(last4: String) = graphql("Cards").asJsonArray.map { it.asJsonObject }.firstOrNull { it["last4"].asString == last4 }

    /** An operation as the example user, with a session token from the server as the partner's backend. */
    private fun graphql(operation: String, variables: JsonObject = JsonObject()): JsonElement =
        Host.graphql(server, operation, variables.toString())["data"].asJsonObject[operation]

    /**
     * One server for all tests of the class, started before the first test and stopped after the
     * last.
     */
    companion object {
        private lateinit var server: RewardsServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = Host.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
