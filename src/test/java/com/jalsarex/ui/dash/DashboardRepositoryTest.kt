/*
 * Tests the window and aggregation rules behind the dashboard. These cover EventsDb day, week and
 * month starts at 04:00 local time, DashboardRepository's previous windows and online time clipped
 * to a window. They also cover the minimum data each rate needs, the demand unlock threshold, the
 * top demand window and goal progress. Each test resets the app, seeds rides and sessions through
 * TestSupport, and queries the repository directly.
 */
package com.jalsarex.ui.dash

import com.jalsarex.TestSupport
import com.jalsarex.TestSupport.ride
import com.jalsarex.stats.EventsDb
import com.jalsarex.ui.dash.DashboardRepository.Period
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardRepositoryTest {
    private val hour = 3_600_000L
    private val day = 24 * hour

    @Before
    fun setUp() { TestSupport.freshApp() }

    /**
     * Builds a local time with the calendar cleared first, so seconds and milliseconds are zero
     * and values compare exactly.
     */
    private fun at(y: Int, m: Int, d: Int, h: Int, min: Int = 0) =
        Calendar.getInstance().apply { clear(); set(y, m, d, h, min) }.timeInMillis

    @Test
    fun dayStartsAtFourAndWindowsFollow() {
        // At 02:30 the service day is still the previous one, since a day starts at 04:00; 04:00
        // itself already opens the new day.
        val tue0230 = at(2026, Calendar.DECEMBER, 15, 2, 30)
        assertEquals(at(2026, Calendar.DECEMBER, 14, 4), EventsDb.dayStart(tue0230))
        assertEquals(at(2026, Calendar.DECEMBER, 15, 4), EventsDb.dayStart(at(2026, Calendar.DECEMBER, 15, 4)))
        // Sunday the 20th at 23:00 falls in the week that starts Monday the 14th at 04:00.
        assertEquals(at(2026, Calendar.DECEMBER, 14, 4), EventsDb.weekStart(at(2026, Calendar.DECEMBER, 20, 23)))
        assertEquals(at(2026, Calendar.DECEMBER, 1, 4), EventsDb.monthStart(at(2026, Calendar.DECEMBER, 16, 12)))

        // The previous window has the same span, a period back.
        val now = at(2026, Calendar.DECEMBER, 16, 10)
        // Day: the current window runs 04:00–10:00 on the 16th, six hours, so the previous one is
        // the same hours on the 15th. Week: the two days and six hours since Monday the 14th at
        // 04:00 are shifted back seven days.
        assertEquals(DashboardRepository.Window(at(2026, Calendar.DECEMBER, 15, 4), at(2026, Calendar.DECEMBER, 15, 10)),
            DashboardRepository.previousWindow(Period.DAY, now))
        assertEquals(DashboardRepository.Window(at(2026, Calendar.DECEMBER, 7, 4), at(2026, Calendar.DECEMBER, 9, 10)),
            DashboardRepository.previousWindow(Period.WEEK, now))
        // A previous month shorter than the span so far stops where the current one begins.
        val mar31 = at(2026, Calendar.MARCH, 31, 12)
        // From 1 March 04:00 the span is over 30 days, more than February holds, so the previous
        // window is cut at 1 March 04:00.
        assertEquals(DashboardRepository.Window(at(2026, Calendar.FEBRUARY, 1, 4), at(2026, Calendar.MARCH, 1, 4)),
            DashboardRepository.previousWindow(Period.MONTH, mar31))
    }

    @Test
    fun onlineTimeIsClippedToTheWindow() {
        val from = 10 * day
        TestSupport.session(from - hour, from + hour)          // half inside
        TestSupport.session(from + 2 * hour, from + 3 * hour)  // inside
        // One hour of the first session lies before the window, which leaves 1 h from it plus 1 h
        // from the second.
        assertEquals(2 * hour, EventsDb.onlineMs(from, from + 5 * hour))
    }

    @Test
    fun ratesNeedTheirMinimumData() {
        val now = System.currentTimeMillis()
        val w = DashboardRepository.Window(now - hour, now)
        // Four uber offers, of which the first two are accepted.
        repeat(4) { ride(now - 60_000L * (it + 1), "uber", 20.0, accepted = it < 2) }
        assertNull(DashboardRepository.stats(w).acceptRate)                      // 4 offers: too few
        // 2 accepted of 4 uber offers gives 50%.
        assertEquals(50, DashboardRepository.splitFor("uber", w, 60.0).acceptPct) // 3 are enough per app
        ride(now - 10 * 60_000L, "bolt", 20.0, accepted = false)
        // The fifth offer reaches the overall minimum: 2 accepted of 5 is 40%. Bolt alone has one
        // offer, below the three an app needs.
        assertEquals(40, DashboardRepository.stats(w).acceptRate)
        assertNull(DashboardRepository.splitFor("bolt", w, 60.0).acceptPct)
        assertNull(DashboardRepository.stats(w).leiPerOra)                      // no online minutes
        // No previous value gives no change; 10 against 20 is −50%, so the change is relative to
        // the second argument.
        assertNull(DashboardRepository.deltaPct(10.0, 0.0))
        assertEquals(-50, DashboardRepository.deltaPct(10.0, 20.0))
    }

    @Test
    fun demandUnlocksAtFiftyOffersOnFiveDays() {
        val now = System.currentTimeMillis()
        // Wipes the table, then spreads total refused offers round-robin over the last days
        // service days, one hour after each day start and one second apart.
        fun offers(days: Int, total: Int) {
            TestSupport.wipeDb()
            for (i in 0 until total) ride(EventsDb.dayStart(now) - (i % days) * day + hour + i * 1000L, "bolt", 15.0, accepted = false)
        }
        // Each case misses one condition until the last: first 49 offers, then only four days.
        offers(days = 5, total = 49)
        assertFalse(DashboardRepository.demand(now).unlocked)
        offers(days = 4, total = 50)
        assertFalse(DashboardRepository.demand(now).unlocked)
        offers(days = 5, total = 50)
        val d = DashboardRepository.demand(now)
        assertTrue(d.unlocked)
        assertEquals(50 to 5, d.totalOffers to d.distinctDays)
    }

    @Test
    fun topWindowAcrossMidnightStopsAtFourHours() {
        TestSupport.wipeDb()
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -7) }
        fun clock(h: Int) = at(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), h)
        // Busy hours 22, 23, 0, 1 and 2 of one date, peak at midnight.
        for (h in listOf(22, 23, 0, 1, 2)) {
            TestSupport.session(clock(h), clock(h) + hour)
            // Each busy hour gets a one-hour session and nine offers; midnight gets ten.
            repeat(if (h == 0) 10 else 9) { ride(clock(h) + it * 60_000L, "bolt", 20.0, accepted = false) }
        }
        val top = DashboardRepository.demand().top
        // 22–2 spans four hours: 22, 23, 0 and 1. Hour 2 is as busy as 22 yet is left out, so the
        // window is cut at four hours.
        assertTrue(top[0].label, top[0].label.endsWith(" 22–2"))
    }

    @Test
    fun goalIsReachedOnGrossAndKeepsTheOverflow() {
        val now = System.currentTimeMillis()
        // One 120 lei ride over 40 km.
        ride(now - 60_000L, "bolt", 120.0, km = 40.0)
        val g = DashboardRepository.goal(100.0, basisBrut = true, now = now)
        // Progress is capped at 100%, and the 20 lei above the 100 goal is kept as the overflow.
        assertTrue(g.reached)
        assertEquals(100, g.pct)
        assertEquals(20.0, g.over, 1e-9)
        // On net profit (120 less 20 fuel) the same goal is only just reached.
        assertEquals(100.0, DashboardRepository.goal(150.0, basisBrut = false, now = now).current, 1e-9)
    }
}
