/*
 * Moves the Joda-Time clock through a cash-back boost's interval and checks the boost's state. It
 * also checks the display strings of the fixed offer the boost modifies, before, during and at the
 * end of that interval.
 */
package dosh.core.model

import dosh.core.extensions.timeToEnd
import dosh.core.model.CashBackRepresentableDetails.CashBackFixedDetails
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.Interval
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreModelTest {

    /**
     * setCurrentMillisFixed changes the clock for the whole JVM, so it is restored after each
     * test.
     */
    @After
    fun resetClock() = DateTimeUtils.setCurrentMillisSystem()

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
        // Moving the clock alone does not change the state; the state follows the clock only after
        // determinateState() runs.
        assertEquals(AmplifiedState.UPCOMING, boost.state)
        boost.determinateState()
        assertEquals(AmplifiedState.STARTED, boost.state)
        assertEquals("10%", fixed.getDetailsDisplay())
        assertEquals("5%", fixed.getDetailsDisplay(false))
        assertEquals(Pair("5%", "10%"), fixed.cashBackDisplayBeforeAndActive)
        // At start + 1 h, with the interval ending at start + 2 h, one hour remains: 3,600,000 ms.
        assertEquals(3_600_000L, timeToEnd(interval))

        // Joda intervals exclude their end, so at endMillis the boost is finished and the base 5%
        // shows again.
        DateTimeUtils.setCurrentMillisFixed(interval.endMillis)
        boost.determinateState()
        assertTrue(boost.isFinished)
        assertEquals("5%", fixed.getDetailsDisplay())
    }
}
