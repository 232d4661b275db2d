package com.jalsarex.capture

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.SystemClock
import androidx.core.content.ContextCompat

/**
 * The driver's position. Listens to LocationManager (gps/network) and caches the last fix; otherwise
 * takes the freshest last-known one. No permission or no fresh fix → null.
 */
object RideLocation {
    /**
     * Fixes older than two minutes (120 000 ms) are treated as absent.
     */
    private const val MAX_AGE_MS = 120_000L

    /**
     * Written by the listener on the main looper and read by current() on any calling thread.
     */
    @Volatile private var last: Location? = null
    @Volatile private var listening = false

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) { last = location }
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    fun hasPermission(c: Context): Boolean =
        ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission") // gated by hasPermission()
    fun current(c: Context): Location? {
        if (!hasPermission(c)) return null
        ensureListening(c)
        // A cached fix older than MAX_AGE_MS gives way to the freshest last-known fix; a negative
        // age also counts as stale.
        val l = last?.takeIf { ageMs(it) in 0..MAX_AGE_MS } ?: lastKnown(c)
        val age = l?.let { ageMs(it) } ?: return null
        return l.takeIf { age in 0..MAX_AGE_MS }
    }

    /** Age of the fix in milliseconds. */
    private fun ageMs(l: Location): Long =
        (SystemClock.elapsedRealtimeNanos() - l.elapsedRealtimeNanos) / 1_000_000

    @SuppressLint("MissingPermission")
    private fun ensureListening(c: Context) {
        if (listening || !hasPermission(c)) return
        val m = c.applicationContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        try {
            // Subscribe only to enabled providers.
            var subscribed = false
            for (p in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
                // Updates arrive at most every 5 s or every 20 m of movement, delivered on the
                // main looper.
                if (m.isProviderEnabled(p)) { m.requestLocationUpdates(p, 5_000L, 20f, listener, c.mainLooper); subscribed = true }
            }
            // Set only once a provider was subscribed, so a later call retries after the user
            // enables location; an exception also leaves it false.
            listening = subscribed
        } catch (_: Exception) { /* safe-by-default */ }
    }

    /** The freshest last-known fix among the providers, or null. */
    @SuppressLint("MissingPermission")
    private fun lastKnown(c: Context): Location? {
        if (!hasPermission(c)) return null
        val m = c.applicationContext.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .mapNotNull { p -> runCatching { m.getLastKnownLocation(p) }.getOrNull() }
                .maxByOrNull { it.time }
        } catch (_: Exception) { null }
    }
}
