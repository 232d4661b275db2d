/*
 * Checks RideLocation.current, which supplies the route origin. It returns null while no provider
 * is enabled, subscribes to GPS updates once one is, returns the listener's reading, and falls
 * back to a newer last-known network reading once the listener's reading has aged. RideLocation is
 * a singleton object, so its private fields are reset by reflection first.
 */
package com.jalsarex.capture

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.jalsarex.TestSupport
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RideLocationTest {

    /**
     * Builds a location at latitude lat with a fixed longitude. elapsedRealtimeNanos is stamped
     * with the current clock, so the reading is fresh when simulated and ages as the main looper's
     * clock moves on.
     */
    private fun fix(provider: String, lat: Double, time: Long) = Location(provider).apply {
        latitude = lat; longitude = 26.1; this.time = time
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun routeOriginFollowsTheFreshestFix() {
        val app = TestSupport.freshApp()
        // The singleton outlives earlier tests: it starts unsubscribed and without a fix.
        fun reset(name: String, value: Any?) =
            RideLocation::class.java.getDeclaredField(name).apply { isAccessible = true }.set(RideLocation, value)
        reset("listening", false)
        reset("last", null)
        // Permission is granted but both providers are off, so there is nothing to subscribe to
        // yet.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val shadow = shadowOf(lm)
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        assertNull(RideLocation.current(app))

        // Location switched on later: the next call subscribes and the listener's fix is used.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        RideLocation.current(app)
        // There is exactly one GPS request, because the earlier call made with providers off did
        // not subscribe.
        assertEquals(1, shadow.getLocationRequests(LocationManager.GPS_PROVIDER).size)
        shadow.simulateLocation(fix(LocationManager.GPS_PROVIDER, 44.43, 1_000L))
        // Listener callbacks are posted to the main looper, so the looper must go idle before the
        // reading is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(44.43, RideLocation.current(app)!!.latitude, 1e-9)

        // The listener's fix grows stale; a fresher last-known fix from the network stands in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // This network reading is stamped after the 3-minute advance, so it is the fresh one.
        shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 44.45, 2_000L))
        assertEquals(44.45, RideLocation.current(app)!!.latitude, 1e-9)
    }
}
