package com.jalsarex.capture

import android.content.Context

import com.jalsarex.settings.Settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/** Routes an offer over the network off-thread, caching results by offer key. */
object OfferRouter {
    private const val TIMEOUT_MS = 2500L
    private const val FAIL_TTL_MS = 90_000L
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    // Written by the lookup coroutines and read by resolve on the caller's thread.
    private val cache = ConcurrentHashMap<String, RoutingClient.RouteResult>()      // valid results only
    private val failed = ConcurrentHashMap<String, Long>()             // key → fail timestamp
    private val pending = ConcurrentHashMap<String, Long>()            // key → start timestamp

    /**
     * Offers matching on app, fare, shown km and pickup km share one cache, failure and pending
     * entry.
     */
    private fun key(o: RideOffer) =
        "${o.sourceApp}|${o.fareAmount}|${o.shownDistanceKm}|${o.pickupDistanceKm}"

    /**
     * Is the platform's shown km plausibly the TRIP distance? Trusted when the
     * fare/km ratio is within 0.5..8.0, or, for short trips (≤ 4 km), when the km
     * matches the shown minutes at a speed of 8..90 km/h.
     */
    private fun shownKmTrustworthy(o: RideOffer, fare: Double?): Boolean {
        val km = o.shownDistanceKm ?: return false
        if (km <= 0.0) return false
        if (fare == null) return true
        val ratio = fare / km
        // Example: 20 over 5 km is 4 per km, trusted without the speed check.
        if (ratio in 0.5..8.0) return true
        // A ratio outlier is still trusted when the km is short and self-consistent
        // with the shown minutes.
        val shownMin = o.shownDurationMin
        if (km <= 4.0 && shownMin != null && shownMin > 0.0) {
            // Example: 2 km in 6 min is 20 km/h, trusted even with an outlying fare ratio.
            val kmh = km / (shownMin / 60.0)
            if (kmh in 8.0..90.0) return true
        }
        return false
    }

    /**
     * Returns the offer enriched with a cached route. Otherwise starts a background
     * lookup and returns null (suppress) while it is pending, up to [TIMEOUT_MS];
     * returns the offer unchanged when routing isn't possible or recently failed.
     * `context` supplies the device GPS used as the route origin.
     */
    fun resolve(o: RideOffer, settings: Settings, offerCount: Int, context: Context): RideOffer? {
        val k = key(o)
        cache[k]?.let { r ->
            // Keep the shown trip km only when it is a real, trustworthy platform
            // figure; else take the routed one. Dead leg falls back to the offer's own.
            val shownKm = o.shownDistanceKm
            val km = if (shownKm != null && shownKm > 0 && !o.distanceEstimated && shownKmTrustworthy(o, o.fareAmount)) shownKm else r.tripKm
            val deadKm = r.deadKm ?: o.pickupDistanceKm
            val deadMin = r.deadMin ?: o.pickupDurationMin
            // Trip minutes always come from the route, even when the shown km is kept.
            return o.copy(
                shownDistanceKm = km,
                shownDurationMin = r.tripMin,
                pickupDistanceKm = deadKm, pickupDurationMin = deadMin,
                distanceEstimated = false,
                routed = true
            )
        }
        // Cached failure — don't re-query for a while, show the offer unchanged.
        failed[k]?.let { t ->
            val ms = System.currentTimeMillis() - t
            // Within 90 s of a failure the offer passes through without a new lookup.
            if (ms < FAIL_TTL_MS) return o
            failed.remove(k)
        }
        val start = o.pickupAddress
        val end = o.dropoffAddress
        // Without a routing URL or both addresses no lookup is made.
        if (settings.routingUrl.isBlank() || start.isNullOrBlank() || end.isNullOrBlank()) return o
        val startedAt = pending[k]
        if (startedAt == null) {
            // Past 600 entries both maps are emptied at once; pending entries are kept.
            if (cache.size + failed.size > 600) {
                cache.clear(); failed.clear()
            }
            // Marked before launching so repeat sightings of the same key start no second lookup.
            pending[k] = System.currentTimeMillis()
            val loc = RideLocation.current(context)
            scope.launch {
                val r = RoutingClient.route(settings.routingUrl, settings.routingKey, start, end,
                    loc?.latitude, loc?.longitude)
                val checked = if (r != null) validate(o, r) else null
                // A missing or rejected route counts as a failure and blocks retries for
                // FAIL_TTL_MS.
                if (checked != null) cache[k] = checked else failed[k] = System.currentTimeMillis()
                pending.remove(k)
                if (settings.learningMode) RemoteLog.send(
                    settings.routingUrl, settings.routingKey,
                    "ROUTE | ${o.sourceApp} fare=${o.fareAmount} shownKm=${o.shownDistanceKm} pickupKm=${o.pickupDistanceKm} | " +
                        "gps=${loc?.let { "${it.latitude},${it.longitude}" } ?: "none"} from='$start' to='$end' | " +
                        "route=${r?.let { "${it.tripKm}km/${it.tripMin}min dead=${it.deadKm}" } ?: "no-route"} used=${checked != null}"
                )
            }
            return null   // first sighting: lookup started
        }
        // After 2.5 s pending, the offer is shown unrouted; the lookup keeps running and a later
        // sighting can pick up its cached result.
        if (System.currentTimeMillis() - startedAt < TIMEOUT_MS) return null
        return o
    }

    /**
     * Should this result replace the displayed offer's numbers? Accepted when the
     * shown km is a real platform figure consistent with the routed trip km
     * (0.65..1.5), or when the routed dead km agrees with the shown pickup km
     * (0.55..1.8) and the shown km is missing, estimated or not trustworthy.
     * The dead leg is kept only when it agrees with the shown pickup km.
     */
    private fun validate(o: RideOffer, r: RoutingClient.RouteResult): RoutingClient.RouteResult? {
        val shownDead = o.pickupDistanceKm
        // A card pickup km of 0.3 or less never validates the dead leg.
        val goodDead = r.deadKm != null && r.deadKm > 0 && shownDead != null && shownDead > 0.3 &&
            r.deadKm / shownDead in 0.55..1.8   // routed dead km vs the card's pickup km: consistent
        val shownKm = o.shownDistanceKm
        val shownReal = shownKm != null && shownKm > 0 && !o.distanceEstimated
        val shownConsistent = shownReal && r.tripKm / shownKm!! in 0.65..1.5
        val trusted = shownReal && shownKmTrustworthy(o, o.fareAmount)
        // Example: shown 10 km, routed 12 km gives 1.2, accepted on the trip figure alone.
        val acceptTrip = (shownReal && shownConsistent) || (goodDead && (!shownReal || !trusted))
        if (!acceptTrip) return null
        // Dropping the dead leg makes resolve fall back to the card's own pickup figures.
        return if (!goodDead) r.copy(deadKm = null, deadMin = null) else r
    }
}
