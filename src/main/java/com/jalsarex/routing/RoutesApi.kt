package com.jalsarex.routing

import com.jalsarex.routing.dto.ComputeRoutesRequest
import com.jalsarex.routing.dto.ComputeRoutesResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Routes API (v2) client: computeRoutes between two waypoints. The field mask header selects the
 * response fields.
 */
interface RoutesApi {

    @POST("directions/v2:computeRoutes")
    suspend fun computeRoutes(
        @Header("X-Goog-Api-Key") apiKey: String,
        @Header("X-Goog-FieldMask") fieldMask: String,
        @Body request: ComputeRoutesRequest
    ): ComputeRoutesResponse
}
