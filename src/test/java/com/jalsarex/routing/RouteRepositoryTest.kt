/*
 * Runs RouteRepository against a single MockWebServer that stands in for both the routes API and
 * the geocoding API. It checks request paths, headers and body, how the responses are converted,
 * and that a blank key, a failed call or an incomplete route gives null. The API key comes from a
 * lambda over the mutable key field.
 */
package com.jalsarex.routing

import com.jalsarex.BuildConfig
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class RouteRepositoryTest {
    private val server = MockWebServer()
    private var key = "test-key"

    private fun repository(): RouteRepository {
        val retrofit = Retrofit.Builder().baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        // The lambda returns the key field's current value, so changing key later affects the
        // repositories built afterwards.
        return RouteRepository(retrofit.create(RoutesApi::class.java), retrofit.create(GeocodingApi::class.java)) { key }
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun routeBetweenTwoAddresses() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"routes":[{"distanceMeters":12500,"duration":"900s"}]}"""))
        val r = repository().getRouteByAddress("Piața Victoriei", "Gara de Nord")
        // 12500 m becomes 12.5 km, and "900s" becomes 15 min.
        assertEquals(RouteResult(12.5, 15.0), r)
        val req = server.takeRequest()
        assertEquals("POST", req.method)
        assertEquals("/directions/v2:computeRoutes", req.path)
        assertEquals("test-key", req.getHeader("X-Goog-Api-Key"))
        // The field mask asks only for each route's distance and duration.
        assertEquals("routes.distanceMeters,routes.duration", req.getHeader("X-Goog-FieldMask"))
        val body = req.body.readUtf8()
        // The JSON body carries the origin as an address and asks for driving mode.
        assertEquals(true, body.contains("\"origin\":{\"address\":\"Piața Victoriei\"}"))
        assertEquals(true, body.contains("\"travelMode\":\"DRIVE\""))
        // A route without its duration gives no partial result.
        server.enqueue(MockResponse().setBody("""{"routes":[{"distanceMeters":12500}]}"""))
        assertNull(repository().getRouteByAddress("A", "B"))
    }

    @Test
    fun geocodeAnAddress() = runBlocking {
        server.enqueue(MockResponse().setBody(
            """{"status":"OK","results":[{"geometry":{"location":{"lat":44.4523,"lng":26.086}}}]}"""))
        assertEquals(44.4523 to 26.086, repository().geocode("Piața Victoriei"))
        // The address is percent-encoded as UTF-8, with %20 for the space, and the key is sent as
        // a query parameter.
        assertEquals("/maps/api/geocode/json?address=Pia%C8%9Ba%20Victoriei&key=test-key", server.takeRequest().path)
        // Neither a failing server nor a missing key gives coordinates.
        server.enqueue(MockResponse().setResponseCode(500))
        // An HTTP 500 response gives null rather than an exception.
        assertNull(repository().geocode("x"))
    }

    @Test
    fun blankKeyMakesNoRequest() = runBlocking {
        // A key made only of whitespace counts as blank, so no request is sent for either call.
        key = " "
        assertNull(repository().getRouteByAddress("A", "B"))
        assertNull(repository().geocode("A"))
        assertEquals(0, server.requestCount)
        // The module as the app builds it, with the build's (empty) Maps key.
        assertNull(RoutingModule.provideRouteRepository("com.jalsarex", "AB:CD") { BuildConfig.MAPS_API_KEY }
            .getRouteByAddress("A", "B"))
    }
}
