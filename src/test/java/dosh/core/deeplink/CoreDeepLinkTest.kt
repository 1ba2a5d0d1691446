/*
 * Parses deep links through a manager built from the converter and parser factories, and checks
 * the DeepLinkAction produced for each kind of link. Every parsed action keeps the link string as
 * given as its raw action, while its values come from the path and query. Links the parser cannot
 * map become NotHandled, except that parseUri returns null for a scheme it does not take.
 */
package dosh.core.deeplink

import android.net.Uri
import dosh.core.SupportedCallbacksManager
import dosh.core.deeplink.DeepLinkAction.FeedNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreDeepLinkTest {

    /**
     * Only the vaulting flag differs between managers, and it decides whether link_cards is
     * handled.
     */
    private fun manager(vaulting: Boolean = false) =
        DoshDeepLinkManager(PoweredByDeepLinkConverterFactory(), PoweredByDeepLinkActionParserFactory(vaulting))

    @Test
    fun `library links parse into the actions the handlers check, keeping the raw link`() {
        val m = manager()
        // The cast fails the test with a ClassCastException if the link parses to another action.
        // The feed id is built as brand/ plus the id.
        val brand = m.parse("poweredbydosh://brand/42?name=Cafe") as FeedNavigation.BrandOffers
        assertEquals(listOf("42", "Cafe", "brand/42"), listOf(brand.brandId, brand.brandName, brand.feedId))
        assertEquals(FeedNavigation.ContentFeed(brand.rawAction, "brand/42"), brand.convertToContentFeed(null))
        assertEquals(DeepLinkAction.OfferFeed("poweredbydosh://offers"), m.parse("poweredbydosh://offers"))
        assertEquals(FeedNavigation.OfferSubFeed("poweredbydosh://offers/dining", "dining"), m.parse("poweredbydosh://offers/dining"))
        assertEquals(FeedNavigation.MAIN_FEED, m.parse("poweredbydosh://feed"))
        assertEquals(DeepLinkAction.AccountSummary("poweredbydosh://account_summary?description=Hi", "Hi"),
            m.parse("poweredbydosh://account_summary?description=Hi"))
        // The empty item between the two commas is dropped, leaving two categories.
        assertEquals(listOf("food", "fuel"), (m.parse("poweredbydosh://map?categories=food,,fuel") as DeepLinkAction.OffersMap).categories)
        // The other scheme and an upper-case host are normalised; the raw link stays as given.
        assertEquals(DeepLinkAction.Cards("dosh://CARDS"), m.parseUri(Uri.parse("dosh://CARDS")))
        // The url parameter holds a percent-encoded link, which is decoded and parsed again. The
        // inner action's raw link is the decoded form.
        val inner = m.parse("poweredbydosh://interstitials?url=poweredbydosh%3A%2F%2Fcards") as DeepLinkAction.OfferInterstitials
        assertEquals(DeepLinkAction.Cards("poweredbydosh://cards"), inner.deepLinkAction)
    }

    @Test
    fun `card linking needs vaulting and a callback needs the host to support it`() {
        assertEquals(DeepLinkAction.NotHandled("poweredbydosh://link_cards"), manager().parse("poweredbydosh://link_cards"))
        assertEquals(DeepLinkAction.LinkCards("poweredbydosh://link_cards"), manager(true).parse("poweredbydosh://link_cards"))

        val link = "poweredbydosh://callback/openShop?context=abc"
        // The supported callbacks are set through a shared object, not through the manager, so
        // each setting must come before the parse it affects. The last setting stays in place
        // after this test.
        SupportedCallbacksManager.setSupportedCallbacks(emptyList())
        assertEquals(DeepLinkAction.NotHandled(link), manager().parse(link))
        SupportedCallbacksManager.setSupportedCallbacks(listOf("openShop"))
        assertEquals(DeepLinkAction.SDKCallback(link, "openShop", "abc"), manager().parse(link))
    }

    @Test
    fun `web links open as web links, links of another kind are not handled`() {
        val m = manager()
        assertEquals(DeepLinkAction.WebLink("https://example.org/a?b=1"), m.parse("https://example.org/a?b=1"))
        // parseUri gives null for an unknown scheme, while parse turns the same link into
        // NotHandled with the raw string.
        assertNull(m.parseUri(Uri.parse("mailto:someone@example.org")))
        assertEquals(DeepLinkAction.NotHandled("mailto:someone@example.org"), m.parse("mailto:someone@example.org"))
        assertEquals(DeepLinkAction.NotHandled(""), m.parse(""))
        assertEquals(DeepLinkAction.NotHandled("poweredbydosh://unknown"), m.parse("poweredbydosh://unknown"))
        assertEquals(DeepLinkAction.NotHandled("poweredbydosh://brand"), m.parse("poweredbydosh://brand"))
    }
}
