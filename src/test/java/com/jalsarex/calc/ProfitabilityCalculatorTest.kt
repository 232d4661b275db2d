/*
 * Checks ProfitabilityCalculator against hand-worked numbers for one fixed Settings, covering
 * fare, fuel cost, profit, rate and each verdict branch, and checks which offer evaluateBest picks
 * from a list. Every case builds Bolt offers through offer() and reads fields off the returned
 * evaluation.
 */
package com.jalsarex.calc

import com.jalsarex.capture.RideOffer
import com.jalsarex.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Test

class ProfitabilityCalculatorTest {
    // costPerKm = 10 / 100 × 8 = 0.8
    private val settings = Settings(3.0, 10.0, 8.0, "RON", 10.0, true, true, false, "", "", 500.0)

    private fun offer(fare: Double?, trip: Double?, pickup: Double? = null) =
        RideOffer("bolt", fare, shownDistanceKm = trip, pickupDistanceKm = pickup)

    @Test
    fun evaluatesOverPickupAndTrip() {
        // A 2 km pickup plus an 8 km trip gives 10 km in total. Fuel is 10 × 0.8 = 8, so profit is
        // 30 − 8 = 22. The rate is 30 / 10 = 3.0, which sits exactly at the 3.0 threshold and
        // still counts as GOOD.
        val e = ProfitabilityCalculator.evaluate(offer(30.0, 8.0, 2.0), settings)
        assertEquals(10.0, e.totalKm, 1e-9)
        assertEquals(8.0, e.fuelCost, 1e-9)
        assertEquals(22.0, e.netProfit, 1e-9)
        assertEquals(3.0, e.leiPerKm, 1e-9)
        assertEquals("RON", e.currency)
        assertEquals(Verdict.GOOD, e.verdict)
    }

    @Test
    fun verdictBranches() {
        fun v(fare: Double?, km: Double?) = ProfitabilityCalculator.evaluate(offer(fare, km), settings).verdict
        assertEquals(Verdict.OK, v(9.0, 3.0))        // rate at the threshold, fare under the minimum
        assertEquals(Verdict.OK, v(25.0, 10.0))      // 2.5: over 80% of 3.0
        // 23 / 10 = 2.3 is under 80% of 3.0 (2.4), so the verdict is BAD.
        assertEquals(Verdict.BAD, v(23.0, 10.0))
        // Without a distance or a fare no rate can be worked out, so both cases give UNKNOWN.
        assertEquals(Verdict.UNKNOWN, v(30.0, null))
        assertEquals(Verdict.UNKNOWN, v(null, 10.0))
    }

    @Test
    fun bestOfferPrefersOneThatPasses() {
        // 9 lei over 2 km is the higher rate but under the minimum fare.
        val best = ProfitabilityCalculator.evaluateBest(listOf(offer(9.0, 2.0), offer(40.0, 10.0)), settings)!!
        assertEquals(40.0, best.fare, 1e-9)
        assertEquals(2, best.offerCount)
        // Neither 1.2 nor 1.5 lei/km passes, yet a result is still returned, and it is the 15-lei
        // offer.
        val none = ProfitabilityCalculator.evaluateBest(listOf(offer(12.0, 10.0), offer(15.0, 10.0)), settings)!!
        assertEquals(15.0, none.fare, 1e-9)
    }
}
