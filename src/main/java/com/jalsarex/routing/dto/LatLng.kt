package com.jalsarex.routing.dto

/**
 * A coordinate pair in degrees, as the Routes API writes it.
 */
data class LatLng(
    val latitude: Double,
    val longitude: Double
)
