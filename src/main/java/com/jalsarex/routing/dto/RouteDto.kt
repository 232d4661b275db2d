/*
 * Route distance in meters and duration kept as a string, both defaulting to null.
 */
package com.jalsarex.routing.dto

data class RouteDto(
    val distanceMeters: Int? = null, // Nullable
    val duration: String? = null     // Nullable
)
