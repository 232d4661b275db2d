/*
 * Holds a required latLng, unlike the nullable fields of the other types here.
 */
package com.jalsarex.routing.dto

data class WpLocation(
    val latLng: LatLng
)
