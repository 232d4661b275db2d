/*
 * Holds returned routes; the list defaults to null, so callers must handle its absence.
 */
package com.jalsarex.routing.dto

data class ComputeRoutesResponse(
    val routes: List<RouteDto>? = null
)
