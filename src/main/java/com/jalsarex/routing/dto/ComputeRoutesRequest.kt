/*
 * Asks for routes between two waypoints, defaulting mode, preference and units strings.
 */
package com.jalsarex.routing.dto

data class ComputeRoutesRequest(
    val origin: Waypoint,
    val destination: Waypoint,
    val travelMode: String = "DRIVE",
    val routingPreference: String = "TRAFFIC_AWARE",
    val units: String = "METRIC"
)
