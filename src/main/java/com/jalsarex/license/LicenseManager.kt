package com.jalsarex.license

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Server-validated app access. The server is the single source of truth; a valid
 * response caches the key + expiry locally so the app keeps working while briefly
 * offline.
 */
object LicenseManager {

    enum class Status { VALID, GRACE, EXPIRED, INVALID, WRONG_DEVICE, NO_KEY, OFFLINE }

    private const val PREFS = "ride_assist_license"
    private const val K_KEY = "key"
    private const val K_EXPIRES = "expires_at"
    private const val K_LAST_CHECK = "last_check"
    private const val GRACE_MS = 24 * 60 * 60_000L   // offline grace = 24 h

    private fun prefs(c: Context) = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    fun storedKey(c: Context): String = prefs(c).getString(K_KEY, "") ?: ""
    fun expiresAt(c: Context): Long = prefs(c).getLong(K_EXPIRES, 0L)

    // Stable per-install device id (Android ID).
    fun deviceId(c: Context): String =
        try { Settings.Secure.getString(c.contentResolver, Settings.Secure.ANDROID_ID) ?: "" }
        catch (e: Exception) { "" }

    private fun deviceModel(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    fun localOk(c: Context): Boolean {
        val key = storedKey(c)
        if (key.isBlank()) return false
        val now = System.currentTimeMillis()
        val expires = expiresAt(c)
        val last = prefs(c).getLong(K_LAST_CHECK, 0L)
        // Block clock-rollback attempts around local caches.
        if (expires > now + 35 * 24 * 60 * 60_000L) return false
        // A clock more than 1 h (3,600,000 ms) before the last successful check is treated as
        // rolled back. last = 0 means never checked and skips this test.
        if (last > 0L && now < last - 60 * 60_000L) return false
        // Both conditions must hold: an unexpired licence and a server check less than 24 h old.
        // With last = 0 the age is the whole epoch time, so this is false.
        return expires > now && (now - last) < GRACE_MS
    }

    private fun cache(c: Context, key: String, expiresAt: Long) {
        prefs(c).edit().putString(K_KEY, key).putLong(K_EXPIRES, expiresAt)
            .putLong(K_LAST_CHECK, System.currentTimeMillis()).apply()
    }

    /** Wipe the cached licence. */
    fun clear(c: Context) { prefs(c).edit().clear().apply() }

    /** Server said no — drop the cached licence so the gate really locks. */
    private fun invalidateCache(c: Context) {
        // Only the expiry is zeroed. The key and last check stay, so localOk fails on expiry while
        // storedKey still returns the key for later revalidation.
        prefs(c).edit().putLong(K_EXPIRES, 0L).apply()
    }

    /** Re-validate at most every REVALIDATE_MS so a licence revoked/expired on the
     *  server actually locks the app. A genuine offline keeps the cache (24 h grace). */
    private const val REVALIDATE_MS = 3 * 60 * 60_000L          // 3 h
    @Volatile private var lastReval = 0L
    private val revalScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun ensureFresh(c: Context, baseUrl: String) {
        if (baseUrl.isBlank()) return
        val now = System.currentTimeMillis()
        // A negative difference, from a clock set back, falls outside 0 until REVALIDATE_MS and
        // forces a new check instead of counting as fresh.
        if (now - lastReval in 0 until REVALIDATE_MS) return        // still fresh
        // Stamped before the launch, so further calls in the same 3 h window start no second
        // request while one is in flight.
        lastReval = now
        val key = storedKey(c)
        if (key.isBlank()) return
        revalScope.launch {
            // On OFFLINE or GRACE, lastReval moves to now - 3 h + 10 min, so the difference
            // reaches REVALIDATE_MS ten minutes later and the next call retries.
            val st = validate(c, baseUrl, key)
            // A genuine server answer (valid/expired/invalid) already updated the cache
            // — invalid clears it, re-arming the lock. On offline/grace retry in 10 min
            // instead of waiting the full interval.
            if (st == Status.OFFLINE || st == Status.GRACE) lastReval = System.currentTimeMillis() - REVALIDATE_MS + 10 * 60_000L
        }
    }

    /** Validate [key] against the server; caches it on success. */
    suspend fun validate(c: Context, baseUrl: String, key: String): Status = withContext(Dispatchers.IO) {
        if (key.isBlank()) return@withContext Status.NO_KEY
        // With no server configured, no request is made. The result depends only on the cached
        // licence.
        if (baseUrl.isBlank()) return@withContext if (localOk(c)) Status.GRACE else Status.OFFLINE
        var conn: HttpURLConnection? = null
        try {
            val url = baseUrl.trimEnd('/') + "/auth?key=" + URLEncoder.encode(key, "UTF-8") +
                "&device=" + URLEncoder.encode(deviceId(c), "UTF-8") +
                "&model=" + URLEncoder.encode(deviceModel(), "UTF-8")
            conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 5000; readTimeout = 7000
            }
            // HttpURLConnection throws here on an error status, and a body that is not JSON throws
            // in the next line. Both land in the catch and count as offline, not as a rejection.
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            val j = JSONObject(body)
            // A missing "valid" field reads as false, and a missing "expiresAt" caches 0, which
            // localOk then rejects.
            if (j.optBoolean("valid", false)) {
                cache(c, key, j.optLong("expiresAt", 0))
                Status.VALID
            } else {
                // Server answered: the key is NOT valid — drop the cache so the app
                // locks. (Only real network failures hit GRACE below.)
                invalidateCache(c)
                when (j.optString("reason")) {
                    "expired" -> Status.EXPIRED
                    "wrong_device" -> Status.WRONG_DEVICE
                    else -> Status.INVALID
                }
            }
        } catch (e: Exception) {
            // Genuine offline — trust a still-valid cache, briefly.
            if (storedKey(c) == key && localOk(c)) Status.GRACE else Status.OFFLINE
        } finally {
            conn?.disconnect()
        }
    }
}
