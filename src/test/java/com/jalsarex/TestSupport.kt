package com.jalsarex

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import android.provider.Settings
import com.jalsarex.core.ServiceLocator
import com.jalsarex.stats.EventsDb
import com.jalsarex.ui.DashboardActivity
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.UnknownHostException
import java.util.concurrent.ExecutorService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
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
        val helper = EventsDb::class.java.getDeclaredField("helper").apply { isAccessible = true }
        flushDb()
        (helper.get(null) as SQLiteOpenHelper?)?.close()
        helper.set(null, null)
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

    // ---- the events database ---------------------------------------------------------------

    fun db(): SQLiteDatabase =
        (EventsDb::class.java.getDeclaredField("helper").apply { isAccessible = true }.get(null) as SQLiteOpenHelper)
            .writableDatabase

    /** Waits for the writes queued on EventsDb's own thread (seeding included). */
    fun flushDb() {
        (EventsDb::class.java.getDeclaredField("io").apply { isAccessible = true }.get(null) as ExecutorService)
            .submit {}.get()
    }

    fun wipeDb() {
        flushDb()
        db().delete("ride_events", null, null)
        db().delete("sessions", null, null)
    }

    /** An offer row and, when [accepted], its accept row, at [ts]. */
    fun ride(ts: Long, source: String, fare: Double, km: Double = 10.0, min: Double = 20.0, accepted: Boolean = true) {
        val row = ContentValues().apply {
            put("ts", ts); put("type", "offer"); put("source", source); put("fare", fare)
            put("profit", fare - km * 0.5); put("fuel", km * 0.5); put("km", km); put("min", min)
            put("lei_per_km", fare / km); put("sig", "$source|$ts"); put("verdict", "GOOD")
        }
        db().insert("ride_events", null, row)
        if (accepted) db().insert("ride_events", null, row.apply { put("type", "accept") })
    }

    fun session(start: Long, end: Long) {
        db().insert("sessions", null, ContentValues().apply { put("start_ts", start); put("end_ts", end) })
    }

    /**
     * The dashboard as a debuggable build opens it with seed_demo (past the licence screen),
     * once the demo rows have landed; [wipe] then leaves the database empty for the test's rows.
     */
    fun dashboard(wipe: Boolean = true): ActivityController<DashboardActivity> {
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val c = Robolectric.buildActivity(DashboardActivity::class.java,
            Intent(app, DashboardActivity::class.java).putExtra("seed_demo", true)).setup()
        if (wipe) wipeDb() else flushDb()
        return c
    }

    // ---- version.json for UpdateChecker's fixed URL ------------------------------------------

    /**
     * Serves [json] (null: nothing) as https://appsite.example/version.json through the JVM's URL
     * handling; every other https host is unreachable, as it is here.
     */
    fun serveVersionJson(json: String?) {
        if (json == null) System.clearProperty(VERSION_JSON) else System.setProperty(VERSION_JSON, json)
        if (System.getProperty(HANDLER_SET) != null) return
        URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") VersionHandler() else null }
        System.setProperty(HANDLER_SET, "1")
    }

    private const val VERSION_JSON = "test.version.json"
    private const val HANDLER_SET = "test.url.handler"

    private class VersionHandler : URLStreamHandler() {
        override fun openConnection(u: URL): URLConnection {
            val body = System.getProperty(VERSION_JSON)
            if (u.host != "appsite.example" || body == null) throw UnknownHostException(u.host)
            return object : HttpURLConnection(u) {
                override fun connect() {}
                override fun disconnect() {}
                override fun usingProxy() = false
                override fun getResponseCode() = 200
                override fun getInputStream(): InputStream = ByteArrayInputStream(body.toByteArray())
            }
        }
    }
}
