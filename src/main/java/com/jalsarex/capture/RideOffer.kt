package com.jalsarex.capture

/**
 * A normalised ride offer — what the parser picked out of the UI tree. Fields not found are null.
 */
data class RideOffer(
    val sourceApp: String,
    val fareAmount: Double? = null,         // ride price
    val currency: String? = null,
    val pickupAddress: String? = null,
    val dropoffAddress: String? = null,
    val shownDistanceKm: Double? = null,    // shown trip distance
    val shownDurationMin: Double? = null,   // shown trip duration
    val pickupDistanceKm: Double? = null,   // distance to pickup
    val pickupDurationMin: Double? = null,  // duration to pickup
    val distanceEstimated: Boolean = false, // true = distance estimated, not shown
    val timeFromWaze: Boolean = false,      // true = time taken from Waze
    val routed: Boolean = false,            // true = distances refined by a route (OfferRouter)
    val rawText: String = "",
    val capturedAt: Long = System.currentTimeMillis(),
) {
    /** Minimum to evaluate: price + (distance OR both addresses). */
    val hasEnoughToEvaluate: Boolean
        get() = fareAmount != null && (
            shownDistanceKm != null ||
                (!pickupAddress.isNullOrBlank() && !dropoffAddress.isNullOrBlank())
            )
}
