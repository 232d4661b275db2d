package com.jalsarex.core

import android.content.Context
import com.jalsarex.calc.RideEvaluation
import com.jalsarex.settings.SettingsRepository
import com.jalsarex.stats.EventsDb
import com.jalsarex.stats.StatsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.ConcurrentHashMap

object ServiceLocator {
    @Volatile private var initialised = false

    lateinit var settings: SettingsRepository
        private set

    lateinit var stats: StatsRepository
        private set

    val evaluations = MutableStateFlow<Map<String, RideEvaluation>>(emptyMap())
    val lastEvaluation = MutableStateFlow<RideEvaluation?>(null)

    // Per-offer dedup: sourceApp → (sig, timestamp).
    private val lastOffer = HashMap<String, RideEvaluation>()
    private val lastSig   = HashMap<String, String>()
    private val lastTime  = ConcurrentHashMap<String, Long>()   // read by the expiry timers
    private val loggedSig = HashMap<String, String>()   // source → last sig logged as accepted

    fun init(context: Context) {
        if (initialised) return
        settings = SettingsRepository(context.applicationContext)
        stats = StatsRepository(context.applicationContext)
        initialised = true
    }

    /**
     * The distance is rounded to one decimal, so 3.36 km and 3.44 km both give "3.4" and count as
     * the same offer version.
     */
    private fun sigOf(e: RideEvaluation): String =
        "${e.sourceApp}|${e.fare}|${"%.1f".format(e.totalKm)}|${e.offerCount}"

    /** How long an overlay lives without a fresh offer before it is removed. */
    private const val OFFER_TTL_MS = 10_000L

    fun publishEvaluation(eval: RideEvaluation) {
        // A new map is assigned rather than mutated in place, so the StateFlow sees a changed
        // value and emits; update() retries if an expiry timer changed the map meanwhile.
        evaluations.update { it + (eval.sourceApp to eval) }
        lastEvaluation.value = eval
        lastOffer[eval.sourceApp] = eval
        lastSig[eval.sourceApp] = sigOf(eval)
        val now = System.currentTimeMillis()
        lastTime[eval.sourceApp] = now
        scheduleExpiry(eval.sourceApp, now)
        EventsDb.logOffer(eval)
    }

    /** Keep a shown ride alive and reset its TTL. */
    fun keepAlive(source: String) {
        // A source already cleared is not revived. Only a new publishEvaluation shows it again.
        if (!evaluations.value.containsKey(source)) return
        val now = System.currentTimeMillis()
        lastTime[source] = now
        scheduleExpiry(source, now)
    }

    // ---- per-source removal timers (each offer gets its own 10 s) ------------
    private val expiryJobs = HashMap<String, Job>()
    private val expiryScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private fun scheduleExpiry(source: String, stamp: Long) {
        synchronized(expiryJobs) {
            // Cancelling first keeps at most one timer per source and restarts the 10 s from the
            // new stamp.
            expiryJobs.remove(source)?.cancel()
            expiryJobs[source] = expiryScope.launch {
                delay(OFFER_TTL_MS)
                // The entry is dropped under the lock before the stamp check. A publish or
                // keepAlive after scheduling changes lastTime, so this timer leaves the newer
                // offer alone.
                synchronized(expiryJobs) { expiryJobs.remove(source) }
                // remove only if no newer offer has refreshed this source since
                if (lastTime[source] == stamp) clearEvaluation(source)
            }
        }
    }

    fun clearEvaluation(source: String) {
        synchronized(expiryJobs) { expiryJobs.remove(source)?.cancel() }
        if (evaluations.value.containsKey(source)) evaluations.update { it - source }
        // lastEvaluation: intentionally NOT cleared — it is the "last offer" for
        // manual accept tagging, which must stay available after the overlay hides.
    }

    /**
     * Log the currently displayed offer for [source] as accepted — but only once
     * per offer version and, when [requireRecent], only if that exact version was
     * seen in the last 3 min.
     */
    fun markAccepted(source: String, requireRecent: Boolean = true): Boolean {
        if (!initialised) return false
        val eval = lastOffer[source] ?: return false
        val sig = lastSig[source] ?: return false
        // A matching signature returns false, so repeated taps record one accept per offer
        // version. A republished identical offer does not re-arm it.
        if (loggedSig[source] == sig) return false
        // 3 * 60_000 is 180,000 ms, measured from the last publish or keepAlive.
        if (requireRecent && System.currentTimeMillis() - (lastTime[source] ?: 0L) > 3 * 60_000L) return false
        loggedSig[source] = sig
        stats.recordAccepted(eval)
        EventsDb.logAccept(eval)
        return true
    }

    /** Tag the most recent offer (any app) as accepted. */
    fun markAcceptedLast(): Boolean {
        val last = lastEvaluation.value ?: return false
        // Recency is skipped, so manual tagging still works after the overlay has expired.
        return markAccepted(last.sourceApp, requireRecent = false)
    }
}
