/*
 * Exercises EventsDb's logging and aggregate queries, along with ServiceLocator's accept tagging
 * and stats, over the fresh database that freshApp sets up for each case. Writes go through
 * EventsDb's own thread, so reads come after flushDb. ride() inserts rows directly with chosen
 * timestamps so each hour and day bucket can be checked.
 */
package com.jalsarex.stats

import com.jalsarex.TestSupport
import com.jalsarex.TestSupport.ride
import com.jalsarex.calc.ProfitabilityCalculator
import com.jalsarex.capture.RideOffer
import com.jalsarex.core.ServiceLocator
import java.util.Calendar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsDbTest {
    private val hour = 3_600_000L

    @Before
    fun setUp() { TestSupport.freshApp() }

    /**
     * Evaluates a 10 km, 20-minute offer at the given fare against the current settings.
     */
    private fun eval(source: String, fare: Double) = ProfitabilityCalculator.evaluate(
        RideOffer(source, fare, shownDistanceKm = 10.0, shownDurationMin = 20.0), ServiceLocator.settings.current())

    @Test
    fun repeatedOffersAreLoggedOnceAcceptsEachTime() {
        val e = eval("bolt", 25.0)
        // Repeating the same 25-lei offer logs one offer row, but both accepts count. The 26-lei
        // offer is a second offer, so there are 2 offers and 2 accepts. The fare total of 50 comes
        // from the two 25-lei accepts.
        repeat(2) { EventsDb.logOffer(e); EventsDb.logAccept(e) }
        EventsDb.logOffer(eval("bolt", 26.0))
        TestSupport.flushDb()
        // The upper bound is one millisecond past now, so rows stamped just now are included.
        val b = EventsDb.range(0, System.currentTimeMillis() + 1)
        assertEquals(2, b.offers)
        assertEquals(2, b.accepts)
        assertEquals(50.0, b.fare, 1e-9)
        // rangeFor filters by source, and no Uber rows were logged here.
        assertEquals(0, EventsDb.rangeFor("uber", 0, Long.MAX_VALUE).offers)
    }

    @Test
    fun perHourAndHeatmapBuckets() {
        val from = EventsDb.dayStart()
        ride(from + 2 * hour + 5, "uber", 10.0)
        ride(from + 30 * hour, "bolt", 7.0)       // past the 24 h: last slot
        // The first array holds the Bolt ride and the second the Uber ride. Each array is indexed
        // by hours since from.
        val (other, uber) = EventsDb.hourlyFarePerSource(from, from + 48 * hour)
        // A ride at from + 2 h + 5 ms falls in slot 2.
        assertEquals(10.0, uber[2], 1e-9)
        assertEquals(7.0, other[23], 1e-9)
        val cal = Calendar.getInstance().apply { timeInMillis = from + 2 * hour + 5 }
        val (grid, max) = EventsDb.demandHeatmap()
        // Rows run Monday first. DAY_OF_WEEK goes from Sunday = 1 to Saturday = 7, so (d + 5) % 7
        // maps Monday (2) to 0 and Sunday (1) to 6.
        assertEquals(1, grid[(cal.get(Calendar.DAY_OF_WEEK) + 5) % 7][cal.get(Calendar.HOUR_OF_DAY)])
        assertEquals(1, max)
        // Two days ending at from + 3 h: the day before shows 0, and today shows 10 from the Uber
        // ride. The Bolt ride at +30 h is not counted.
        assertArrayEquals(doubleArrayOf(0.0, 10.0), EventsDb.dailyFare(2, from + 3 * hour), 1e-9)
    }

    @Test
    fun acceptIsTaggedOncePerShownOffer() {
        // No evaluation has been shown yet, so there is nothing to tag.
        assertFalse(ServiceLocator.markAccepted("uber"))
        val e = eval("uber", 31.0)
        ServiceLocator.publishEvaluation(e)
        assertTrue(ServiceLocator.markAccepted("uber"))
        assertFalse(ServiceLocator.markAccepted("uber"))
        ServiceLocator.clearEvaluation("uber")
        // keepAlive after clearEvaluation does not bring the evaluation back.
        ServiceLocator.keepAlive("uber")
        assertTrue(ServiceLocator.evaluations.value.isEmpty())
        // Manual tagging still reaches the last offer after its card is gone, once.
        ServiceLocator.publishEvaluation(eval("uber", 32.0))
        ServiceLocator.clearEvaluation("uber")
        assertTrue(ServiceLocator.markAcceptedLast())
        val stats = ServiceLocator.stats
        // Two accepts were made, 31 + 32 = 63 in fare.
        assertEquals(2, stats.today().count)
        assertEquals(63.0, stats.total().fare, 1e-3)
        stats.resetToday()
        assertEquals(0, stats.today().count)
        // Every accept was made today, and after resetToday the total count is 0 as well.
        assertEquals(0, stats.total().count)
    }
}
