package com.jalsarex.capture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ParsersTest {
    @Test
    fun uberCardGivesFareLegsAndAddresses() {
        val o = UberDriverParser().parse(listOf(
            "UberX", "RON 24,50", "5 min (1.2 km) away", "Strada Lipscani 10", "Sector 3",
            "18 min (7.4 km) trip", "Calea Victoriei 120", "Accept"), null).single()
        assertEquals(24.5, o.fareAmount!!, 1e-9)
        assertEquals("RON", o.currency)
        assertEquals(7.4, o.shownDistanceKm!!, 1e-9)
        assertEquals(18.0, o.shownDurationMin!!, 1e-9)
        assertEquals(1.2, o.pickupDistanceKm!!, 1e-9)
        assertEquals(5.0, o.pickupDurationMin!!, 1e-9)
        assertEquals("Strada Lipscani 10, Sector 3", o.pickupAddress)
        assertEquals("Calea Victoriei 120", o.dropoffAddress)
    }

    @Test
    fun boltCardGivesItsCurrency() {
        val o = BoltDriverParser().parse(listOf(
            "15,40 lei", "3 min • 0.9 km", "12 min • 5.2 km", "Strada Mare 5", "Bulevardul Unirii 1", "Acceptă"), null).single()
        assertEquals("RON", o.currency)
        assertEquals(15.4, o.fareAmount!!, 1e-9)
        assertEquals(5.2, o.shownDistanceKm!!, 1e-9)
        assertEquals(0.9, o.pickupDistanceKm!!, 1e-9)
        // An in-ride screen with the same numbers is no offer.
        assertTrue(BoltDriverParser().parse(listOf("15,40 lei", "3 min • 0.9 km", "Anulează cursa"), null).isEmpty())
    }
}
