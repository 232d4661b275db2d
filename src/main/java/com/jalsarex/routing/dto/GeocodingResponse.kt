/*
 * Geocoding reply holding a status string and a nullable list of results.
 */
package com.jalsarex.routing.dto

data class GeocodingResponse(
    val status: String? = null,
    val results: List<GeocodeResult>? = null
)
