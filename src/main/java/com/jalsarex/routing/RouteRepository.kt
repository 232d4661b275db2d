package com.jalsarex.routing

import android.util.Log
import com.jalsarex.routing.dto.ComputeRoutesRequest
import com.jalsarex.routing.dto.Waypoint

/**
 * Repository that turns two addresses into a [RouteResult] via the
 * Google Routes API computeRoutes endpoint, and addresses into coordinates
 * via the Geocoding API.
 */
class RouteRepository(
    private val routesApi: RoutesApi,
    private val geocodingApi: GeocodingApi,
    private val apiKeyProvider: () -> String
) {

    /**
     * Computes a route between two addresses.
     *
     * @param origin route origin
     * @param destination route destination
     * @return [RouteResult], or null if the key is missing, the fetch fails,
     *   or the route has no distance/duration.
     */
    suspend fun getRouteByAddress(origin: String, destination: String): RouteResult? {
        // The provider is read on every call, so a key set later takes effect without rebuilding
        // the repository.
        val key = apiKeyProvider()
        if (key.isBlank()) {
            Log.w(TAG, "No Google API key set; skipping route lookup.")
            return null
        }

        return try {
            val request = ComputeRoutesRequest(
                origin = Waypoint(address = origin),
                destination = Waypoint(address = destination)
            )

            // The field mask limits the response to the two fields read below; reading any other
            // route field needs it added here.
            val response = routesApi.computeRoutes(
                apiKey = key,
                fieldMask = "routes.distanceMeters,routes.duration",
                request = request
            )

            // Only the first route is used, and a missing route, distance or duration gives null
            // rather than a partial result.
            val route = response.routes?.firstOrNull() ?: return null
            val distanceMeters = route.distanceMeters ?: return null
            val seconds = parseSeconds(route.duration) ?: return null

            // Example: 12500 meters and "900s" give 12.5 km and 15.0 min.
            RouteResult(
                distanceKm = distanceMeters / 1000.0,
                durationMin = seconds / 60.0
            )
        } catch (e: Exception) {
            // Any exception, such as a network or HTTP error, is logged by message and reported as
            // null.
            Log.w(TAG, "Route lookup failed: ${e.message}")
            null
        }
    }

    /**
     * Validates an address by turning it into (latitude, longitude) via the
     * legacy Geocoding API.
     *
     * @param address address to validate
     * @return Pair(lat, lng) if resolved, otherwise null.
     */
    suspend fun geocode(address: String): Pair<Double, Double>? {
        val key = apiKeyProvider()
        if (key.isBlank()) return null

        return try {
            val response = geocodingApi.geocode(address = address, apiKey = key)
            val location = response.results?.firstOrNull()?.geometry?.location ?: return null
            val lat = location.lat ?: return null
            val lng = location.lng ?: return null
            lat to lng
        } catch (e: Exception) {
            Log.w(TAG, "Geocode failed: ${e.message}")
            null
        }
    }

    /** Parses a duration value such as "1234s" into a number of seconds. */
    private fun parseSeconds(duration: String?): Double? {
        if (duration.isNullOrBlank()) return null
        // "1234s" gives 1234.0 and "1.5s" gives 1.5; text with no parsable number gives null.
        return duration.trim().removeSuffix("s").toDoubleOrNull()
    }

    companion object {
        private const val TAG = "RouteRepository"
    }
}
