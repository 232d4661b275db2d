/*
 * Wraps a nullable location, adding one more null-safe step before coordinates.
 */
package com.jalsarex.routing.dto

data class Geometry(
    val location: GeoLocation? = null
)
