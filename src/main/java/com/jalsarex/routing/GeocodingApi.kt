package com.jalsarex.routing

import com.jalsarex.routing.dto.GeocodingResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Legacy Geocoding API client to validate an address string and turn it into
 * coordinates (latitude, longitude).
 */
interface GeocodingApi {

    /**
     * The key travels in the query string, which RoutingModule masks before logging.
     */
    @GET("maps/api/geocode/json")
    suspend fun geocode(
        @Query("address") address: String,
        @Query("key") apiKey: String
    ): GeocodingResponse
}
