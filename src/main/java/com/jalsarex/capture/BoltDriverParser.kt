package com.jalsarex.capture

import android.view.accessibility.AccessibilityNodeInfo

import kotlin.math.floor

/**
 * Parses Bolt Driver offer cards. The pickup leg and the trip leg are read as
 * (km, min) pairs; addresses are best-effort.
 *
 * In-ride screens share the package but are not offers, so anything that looks
 * like an in-ride screen is skipped instead of guessed.
 */
class BoltDriverParser : RideParser {
    override val sourceApp = "bolt"
    override val packageNames = setOf("ee.mtakso.driver")

    override fun parse(texts: List<String>, root: AccessibilityNodeInfo?): List<RideOffer> {
        val full = texts.joinToString("\n")
        // Without a lei fare nothing else is parsed and the card yields no offer.
        val fare = ParseUtils.extractLeiFare(full) ?: return emptyList()
        val lower = full.lowercase()
        // In-ride navigation UI — not actionable; its numbers must not open an offer.
        val inRideMarkers = listOf(
            "arrived", "ai ajuns", "navighez", "navigheaz", "finalizeaz",
            // current Bolt driver-app in-ride markers (NOT offers)
            "anuleaza curs", "anulează curs",
            "porneste curs", "pornește curs",
            "start ride", "end ride"
        )
        // Checked before the offer gate, so an in-ride screen with a leg-like pair still yields no
        // offer.
        if (inRideMarkers.any { lower.contains(it) }) return emptyList()

        val legs = ParseUtils.extractBoltLegs(full)
        val first = legs.getOrNull(0)   // pickup leg (km, min)
        val second = legs.getOrNull(1)  // trip leg
        // Offer gate: keep a card whenever there's an accept/decline button OR a
        // pickup leg (the in-ride markers were already rejected above).
        val hasOfferButtons = listOf("accept", "decline", "refuz", "respinge")
            .any { lower.contains(it) }
        if (!hasOfferButtons && first == null) return emptyList()

        val mins = ParseUtils.extractAllMinutes(full)
        // Trip duration: single-leg card → the first minutes value that differs from
        // the pickup leg's (else the largest one). Multi-leg → the trip leg (second).
        val durMin = if (second == null) (mins.firstOrNull { it != first?.second } ?: mins.maxOrNull())
                     else second.second
        if (durMin == null || durMin <= 0.0) return emptyList()

        // Trip distance: the trip leg's own km when present; otherwise estimated from
        // the duration at the pickup leg's speed (default 40 km/h, clamped to 15..90).
        val trip: Double
        val estimated: Boolean
        if (second != null && second.first > 0.0) {
            trip = second.first
            estimated = false
        } else {
            val speed = if (first != null && first.first > 0.0 && first.second > 0.0)
                first.first / (first.second / 60.0) else 40.0
            // Example: pickup 3 km in 6 min is 30 km/h, so a 20 min trip estimates 10 km; 1 km in
            // 30 s would be clamped to 90 km/h.
            trip = speed.coerceIn(15.0, 90.0) * (durMin / 60.0)
            estimated = true
        }

        // OCR fare-doubling: a dropped decimal point reads 11.00 as 110. When the
        // fare is ≥ 100 and per-km exceeds 25, floor(fare / 10) is used if it is
        // plausible (≥ 2 and ≤ 25/km); otherwise the card is dropped.
        val fareFixed = if (fare >= 100.0 && trip > 0.0 && fare / trip > 25.0) {
            val c = floor(fare / 10.0)
            // Example: 110 over 4 km is 27.5/km; 11 gives 2.75/km and is used. If the tenth is
            // also implausible, the card is dropped.
            if (c >= 2.0 && c / trip <= 25.0) c else return emptyList()
        } else fare

        val (pickup, dropoff) = ParseUtils.extractAddressPair(texts)
        // RON is assumed when no currency text is found.
        val currency = AddressHeuristic.detectCurrency(full) ?: "RON"
        return listOf(
            RideOffer(
                sourceApp = sourceApp,
                fareAmount = fareFixed,
                currency = currency,
                pickupAddress = pickup,
                dropoffAddress = dropoff,
                shownDistanceKm = trip,
                shownDurationMin = durMin,
                pickupDistanceKm = first?.first,
                pickupDurationMin = first?.second,
                distanceEstimated = estimated,
                rawText = full
            )
        )
    }

}
