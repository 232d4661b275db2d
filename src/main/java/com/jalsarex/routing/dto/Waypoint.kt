/*
 * Route endpoint given by address, location, or both; each defaults to null.
 */
package com.jalsarex.routing.dto

data class Waypoint(
    val address: String? = null,
    val location: WpLocation? = null
)
