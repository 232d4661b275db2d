/*
 * Latitude and longitude pair; each coordinate defaults to null and needs checking before use.
 */
package com.jalsarex.routing.dto

data class GeoLocation(
    val lat: Double? = null,
    val lng: Double? = null
)
