package com.jalsarex.routing

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the routing/geocoding layer (OkHttp + Retrofit + RouteRepository).
 *
 * Two Retrofit instances share a client that adds the Android-restriction
 * headers (X-Android-Package / X-Android-Cert) when package and certificate are set:
 * - Routes API (https://routes.googleapis.com/)
 * - Geocoding (legacy) (https://maps.googleapis.com/)
 */
object RoutingModule {

    private const val ROUTES_BASE = "https://routes.googleapis.com/"
    private const val MAPS_BASE = "https://maps.googleapis.com/"
    private val gson: Gson = GsonBuilder().setLenient().create()
    /**
     * Matches "?key=" or "&key=" plus the value up to the next & or whitespace; $1 keeps the
     * prefix, so "&key=abc&x=1" logs as "&key=REDACTED&x=1".
     */
    private val keyParam = Regex("([?&]key=)[^&\\s]+")

    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

    /**
     * Provides a [RouteRepository].
     *
     * @param packageName restricted-app package (may be blank).
     * @param certSha1 signing certificate SHA-1 (may be blank).
     * @param apiKeyProvider returns the API key (blank if none).
     * @return a ready [RouteRepository].
     */
    fun provideRouteRepository(
        packageName: String,
        certSha1: String,
        apiKeyProvider: () -> String
    ): RouteRepository {
        // Keeps the API key out of logged request URLs.
        val logging = HttpLoggingInterceptor { message ->
            HttpLoggingInterceptor.Logger.DEFAULT.log(message.replace(keyParam, "$1REDACTED"))
        }.apply { level = HttpLoggingInterceptor.Level.BASIC }

        // BASIC logs only the request and response lines, where the key sits in the URL. Logging
        // is added first, so it sees each request before the restriction headers are attached.
        val httpBuilder = OkHttpClient.Builder()
            .addInterceptor(logging)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)

        // Android-restriction headers only when both package and certificate are set.
        if (packageName.isNotBlank() && certSha1.isNotBlank()) {
            // Applies to every request on the shared client, so Routes and Geocoding calls carry
            // the same headers.
            httpBuilder.addInterceptor(Interceptor { chain ->
                val request = chain.request().newBuilder()
                    .addHeader("X-Android-Package", packageName)
                    .addHeader("X-Android-Cert", certSha1)
                    .build()
                chain.proceed(request)
            })
        }

        // One client serves both Retrofit instances, so they share timeouts and interceptors.
        val client = httpBuilder.build()

        val routesApi = retrofit(ROUTES_BASE, client).create(RoutesApi::class.java)
        val geocodingApi = retrofit(MAPS_BASE, client).create(GeocodingApi::class.java)

        return RouteRepository(routesApi = routesApi, geocodingApi = geocodingApi, apiKeyProvider = apiKeyProvider)
    }
}
