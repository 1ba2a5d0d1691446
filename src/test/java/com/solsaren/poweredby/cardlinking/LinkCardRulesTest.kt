/*
 * Checks the link-card validation rules without a screen. form() builds a card from four strings
 * and maps it through the UI mapper onto an empty UI model; the tests then read the validity and
 * error flags of the result. The focus test maps a second state onto the previous UI model, the
 * way a change is derived from what came before.
 */
package com.solsaren.poweredby.cardlinking

import com.solsaren.poweredby.ui.cardlinking.CreditCardField
import com.solsaren.poweredby.ui.cardlinking.LinkCardUIMapper
import com.solsaren.poweredby.ui.cardlinking.LinkCardUIModel
import com.solsaren.poweredby.ui.cardlinking.LinkCardViewModel
import dosh.cae.analytics.AnalyticsProvidersDAO
import dosh.cae.analytics.CardLinkingAnalyticsService
import dosh.core.model.CardModel
import dosh.core.model.DoshCardMatch
import dosh.core.redux.appstate.LinkCardAppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The link-card form's validation rules, as the form's view model sees the entered card. */
@RunWith(RobolectricTestRunner::class)
class LinkCardRulesTest {
    private val mapper = LinkCardUIMapper(CardLinkingAnalyticsService(AnalyticsProvidersDAO(listOf())))

    /**
     * The defaults make a fully valid card, so each call changes just the field under test; the
     * card match is derived from the number.
     */
    private fun form(number: String = "4111111111111111", exp: String = "12/30", cvv: String = "123", zip: String = "94107") =
        mapper.mapToUIModel(LinkCardAppState(CardModel(number, exp, cvv, zip, DoshCardMatch.of(number))), LinkCardUIModel())

    @Test
    fun `the number must be a complete, checksum-valid number of a known network`() {
        assertTrue(LinkCardViewModel.isAllCardInfoValid(form()))
        form("4111111111111112").run { assertFalse(validNumber); assertTrue(hasNumberError) }
        // A partial number is not yet valid but shows no error, while its network is already known
        // from the prefix.
        form("411111").run { assertFalse(validNumber); assertFalse(hasNumberError); assertTrue(isValidCardType) }
        form("9111111111111111").run { assertFalse(isValidCardType); assertFalse(LinkCardViewModel.isAllCardInfoValid(this)) }
        // A single leading 6 is already enough for a known type.
        assertTrue(form("6").isValidCardType)
    }

    @Test
    fun `the security code has the network's length, the expiry is a future MM-YY and the zip has five digits`() {
        assertFalse(form(cvv = "1234").validCVV)
        // The security code's length follows the network: four digits are refused for the default
        // number but required for the 15-digit one.
        assertTrue(form("378282246310005", cvv = "1234").validCVV)
        assertFalse(form("378282246310005", cvv = "123").validCVV)
        form(exp = "01/20").run { assertFalse(validExpirationDate); assertTrue(hasExpirationError) }
        assertFalse(form(exp = "13/30").validExpirationDate)
        assertTrue(form(zip = "94107-1234").validZipCode)
        assertFalse(form(zip = "9410").validZipCode)
    }

    @Test
    fun `a new valid field moves the focus to the first invalid one`() {
        val start = form(exp = "", cvv = "", zip = "")
        // Only the expiry is filled in, and the focus goes to the CVV, the first field still
        // invalid.
        val next = mapper.mapToUIModel(LinkCardAppState(start.cardInfo.copy(expDate = "12/30")), start)
        assertEquals(CreditCardField.CVV, next.focusedField)
    }
}
