package dosh.core.model

import dosh.core.ApplicationId
import dosh.core.extensions.timeToEnd
import dosh.core.model.CashBackRepresentableDetails.CashBackFixedDetails
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.Interval
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreModelTest {

    @After
    fun resetClock() = DateTimeUtils.setCurrentMillisSystem()

    @Test
    fun `an application id is trimmed, an unusable one gives null`() {
        assertEquals("app-1.x_Y", ApplicationId.create(" app-1.x_Y ")!!.id)
        assertNull(ApplicationId.create(""))
        assertNull(ApplicationId.create("app/1?x"))
    }

    @Test
    fun `a boost shows its amount only while the clock is inside its interval`() {
        val start = DateTime(2024, 5, 1, 12, 0)
        val interval = Interval(start, start.plusHours(2))
        DateTimeUtils.setCurrentMillisFixed(start.minusMinutes(1).millis)
        val boost = CashBackAmplifiedDetails.CashBackAmplifiedCountDown(interval, CashBackFixedDetails("10%", null, null))
        val fixed = CashBackFixedDetails("5%", null, boost)
        assertEquals(AmplifiedState.UPCOMING, boost.state)
        assertEquals("5%", fixed.getDetailsDisplay())
        assertEquals(Pair(null, "5%"), fixed.cashBackDisplayBeforeAndActive)

        DateTimeUtils.setCurrentMillisFixed(start.plusHours(1).millis)
        assertEquals(AmplifiedState.UPCOMING, boost.state)
        boost.determinateState()
        assertEquals(AmplifiedState.STARTED, boost.state)
        assertEquals("10%", fixed.getDetailsDisplay())
        assertEquals("5%", fixed.getDetailsDisplay(false))
        assertEquals(Pair("5%", "10%"), fixed.cashBackDisplayBeforeAndActive)
        assertEquals(3_600_000L, timeToEnd(interval))

        DateTimeUtils.setCurrentMillisFixed(interval.endMillis)
        boost.determinateState()
        assertTrue(boost.isFinished)
        assertEquals("5%", fixed.getDetailsDisplay())
    }

    @Test
    fun `a card number is valid for its network's lengths and checksum, and linkable unless refused`() {
        val visa = CardModel(number = "4111 1111 1111 1111")
        assertEquals(CardNetwork.VISA, visa.match.network)
        assertTrue(visa.match.validate(visa.digitsOnlyNumber))
        assertFalse(visa.match.validate("4111111111111112"))
        assertFalse(visa.match.validate("411111111111"))
        assertTrue(visa.match.isLinkingAllowed())

        val amex = DoshCardMatch.of("378282246310005")
        assertEquals(CardNetwork.AMEX, amex.network)
        assertTrue(amex.validate("378282246310005"))

        assertFalse(DoshCardMatch.of("9999999999999995").isLinkingAllowed())
        val alert = BasicAlert("No", "Not accepted", "OK")
        val refused = DoshCardMatch.of("378282246310005", CardLinkConfiguration(listOf(CardNetwork.AMEX), alert, null))
        assertFalse(refused.isLinkingAllowed())
        assertEquals(alert, refused.rejectionAlert)
        assertTrue(DoshCardMatch.of("4111111111111111", CardLinkConfiguration(listOf(CardNetwork.AMEX), alert, null)).isLinkingAllowed())
    }
}
