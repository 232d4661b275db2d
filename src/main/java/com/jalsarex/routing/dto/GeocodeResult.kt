/*
 * One geocoding match: its geometry and formatted address, both nullable with null defaults.
 */
package com.jalsarex.routing.dto

data class GeocodeResult(
    val geometry: Geometry? = null,
    val formatted_address: String? = null
)
