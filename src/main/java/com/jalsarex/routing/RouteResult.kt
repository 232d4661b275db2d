package com.jalsarex.routing

/**
 * Result of a route computation.
 *
 * @param distanceKm total route distance, in kilometers.
 * @param durationMin estimated travel time, in minutes.
 */
data class RouteResult(
    val distanceKm: Double,
    val durationMin: Double
)
