/*
 * Feeds the Uber and Bolt parsers the text lines of an offer card in screen order and checks the
 * fields they extract. It then checks the ParseUtils helpers on raw strings, including OCR slips
 * such as the letter O read for zero or a lost decimal point, and the fallback used to pick
 * address lines. Each parser takes a list of lines plus a null second argument and returns a list
 * of offers.
 */
package com.jalsarex.capture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ParsersTest {
    @Test
    fun uberCardGivesFareLegsAndAddresses() {
        // The two lines after the pickup leg are joined with a comma into one pickup address. The
        // line after the trip leg becomes the drop-off.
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
        // The Bolt card has no currency code, so a "lei" fare is reported as RON. The first "min •
        // km" line is the pickup leg and the second is the trip.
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

class ParseUtilsTest {
    @Test
    fun faresUndoOcrAndSkipRates() {
        // "2O,5O" reads as 20.5: each letter O is taken as a zero and the comma as the decimal
        // separator.
        assertEquals(20.5, ParseUtils.extractRonFare("RON 2O,5O")!!, 1e-9)
        assertEquals(24.10, ParseUtils.extractLeiFare("2410 lei")!!, 1e-9)     // decimal point dropped
        // The lei/km rate on the first line is skipped, and the plain fare on the next line is
        // returned.
        assertEquals(12.57, ParseUtils.extractLeiFare("1,68 lei/km\n12,57 lei")!!, 1e-9)
        // A 0,50 lei amount gives no fare at all.
        assertEquals(null, ParseUtils.extractLeiFare("0,50 lei"))
        assertEquals(7.9, ParseUtils.extractMoney("eur 7.90")!!, 1e-9)
    }

    @Test
    fun legsAndDurations() {
        // 157 km in 12 min is impossible: the point was dropped.
        assertEquals(15.7 to 12.0, ParseUtils.extractTripKmMin("12 min (157 km) trip"))
        // "1 hr 5 min" is converted to 65 minutes.
        assertEquals(34.5 to 65.0, ParseUtils.extractTripKmMin("1 hr 5 min (34.5 km) trip"))
        assertEquals(1.2 to 5.0, ParseUtils.extractAwayKmMin("5 min (1.2 km) distanță"))
        // Legs come back in text order, pickup first and then trip, each as a km-to-minutes pair,
        // even when there is no space before "km".
        assertEquals(listOf(0.7 to 3.0, 6.6 to 8.0), ParseUtils.extractBoltLegs("3 min0.7km\n8 min 6.6km"))
        assertEquals(65.0, ParseUtils.extractDurationMin("1 h … 5 min")!!, 1e-9)
        // Metres are converted to km: 850 m becomes 0.85.
        assertEquals(0.85, ParseUtils.extractDistanceKm("850 m")!!, 1e-9)
    }

    @Test
    fun addressesFallBackToAddressLines() {
        // The fare line and the rating line are passed over, and the first two address-like lines
        // become pickup and drop-off.
        assertEquals("Strada Mare 5" to "Calea Victoriei 120",
            ParseUtils.extractAddressPair(listOf("RON 20", "Strada Mare 5", "★ 4.9", "Calea Victoriei 120")))
        // With only one address line, the pair has a pickup and a null drop-off.
        assertEquals("Piata Romana, Bucuresti" to null,
            ParseUtils.extractAddressPair(listOf("RON 20", "Piata Romana, Bucuresti")))
    }
}
