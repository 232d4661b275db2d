package com.jalsarex.update

import com.jalsarex.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Reads version.json and compares it against the installed versionCode.
 * Returns a Result telling the caller whether an update is available and
 * whether it is forced, or null when the check failed.
 *
 * version.json fields: latestCode, latestName, minCode, url, notes.
 *
 * `minCode` = oldest build still accepted. If installed < minCode -> hard
 * forced update.
 */
object UpdateChecker {

    data class Result(
        val updateAvailable: Boolean,
        val forced: Boolean,
        val latestName: String,
        val url: String,
        val notes: String,
    )

    private const val VERSION_URL = "https://appsite.example/version.json"
    private const val APK_URL_DEFAULT = "https://appsite.example/App.apk"

    /** Network call, run on Dispatchers.IO. Returns null on any failure. */
    suspend fun check(): Result? = withContext(Dispatchers.IO) {
        // Declared outside the try so finally can still disconnect after a failure.
        var c: HttpURLConnection? = null
        try {
            // Cache-buster query parameter so a stale version.json is never served.
            val u = URL("$VERSION_URL?t=${System.currentTimeMillis()}")
            c = (u.openConnection() as HttpURLConnection).apply {
                connectTimeout = 5_000
                readTimeout    = 7_000
            }
            // An error HTTP status makes inputStream throw, so the check returns null.
            val body = c.inputStream.bufferedReader().use { it.readText() }
            val j = JSONObject(body)
            // A missing latestCode reads as 0, which reports no update. A missing minCode reads as
            // 0, which never forces one.
            val latestCode = j.optInt("latestCode", 0)
            val minCode    = j.optInt("minCode", 0)
            // versionCode of this build
            val installed  = BuildConfig.VERSION_CODE
            // A newer build is required before minCode is looked at. If latestCode is 17 and
            // minCode is 18, no update is reported and nothing is forced. With latestCode 20 and
            // minCode 18, the result is forced because 17 < 18.
            if (latestCode <= installed) {
                return@withContext Result(false, false, "", "", "")
            }
            Result(
                updateAvailable = true,
                forced          = installed < minCode,
                latestName      = j.optString("latestName", ""),
                url             = j.optString("url", APK_URL_DEFAULT),
                notes           = j.optString("notes", ""),
            )
        } catch (_: Exception) {
            null
        } finally {
            c?.disconnect()
        }
    }
}
