package com.jalsarex

import android.app.Application
import android.content.Context
import android.os.Looper
import android.provider.Settings
import com.jalsarex.core.ServiceLocator
import com.jalsarex.stats.EventsDb
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** Shared set-up for the Robolectric tests. */
object TestSupport {

    /**
     * The app's singletons outlive one test's Application: each test starts them afresh on its
     * own (and its own database).
     */
    fun freshApp(): Application {
        val app = RuntimeEnvironment.getApplication()
        EventsDb::class.java.getDeclaredField("helper").apply { isAccessible = true }.set(null, null)
        val sl = ServiceLocator::class.java
        sl.getDeclaredField("initialised").apply { isAccessible = true }.setBoolean(null, false)
        for (name in listOf("lastOffer", "lastSig", "lastTime", "loggedSig"))
            (sl.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        ServiceLocator.evaluations.value = emptyMap()
        ServiceLocator.lastEvaluation.value = null
        ServiceLocator.init(app)
        EventsDb.init(app)
        return app
    }

    fun setRoutingUrl(url: String) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ride_assist_settings", Context.MODE_PRIVATE)
            .edit().putString("routing_url", url).commit()
    }

    /** Overlay permission and the enabled accessibility service, as the system would report them. */
    fun grantCapture(overlay: Boolean = true, accessibility: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        ShadowSettings.setCanDrawOverlays(overlay)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            if (accessibility) "com.jalsarex/com.jalsarex.capture.RideCaptureService" else "")
    }

    /** Runs the main looper until [done] holds (coroutines on IO and the events-db thread finish). */
    fun settle(timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
