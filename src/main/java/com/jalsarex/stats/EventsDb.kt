package com.jalsarex.stats

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.jalsarex.calc.RideEvaluation
import java.util.concurrent.Executors
import kotlin.math.max

/**
 * SQLite persistence for analytics. All writes are on a single background
 * thread; reads are simple range aggregations.
 *
 * Day boundaries follow the 4am convention (a "day" runs 4am→4am) so late-night
 * driving belongs to the shift that started that evening.
 */
object EventsDb {

    /**
     * offers counts offer rows. accepts and the money, km and minute totals come only from accept
     * rows.
     */
    data class Bucket(
        val offers: Int, val accepts: Int, val fare: Double, val profit: Double,
        val fuel: Double, val km: Double, val min: Double
    )

    data class AcceptRow(
        val ts: Long, val source: String, val fare: Double,
        val leiPerKm: Double, val verdict: String
    )

    /** Hour-of-week demand grid: cell [dayIdx 0=Mon][hour 0..23]. */
    data class DemandCell(var offers: Int = 0, var sumLeiPerKm: Double = 0.0,
                          var sumFare: Double = 0.0, var activeMin: Double = 0.0)

    private const val DB = "ride_events.db"
    /**
     * Raising this runs onUpgrade on existing databases.
     */
    private const val V = 2

    /** Hour offset: a "day" begins 4am so 00-03 belongs to the previous shift. */
    const val DAY_START_HOUR = 4

    private var helper: Helper? = null
    /**
     * One thread runs every write in submission order, so a session INSERT always lands before the
     * UPDATEs queued after it.
     */
    private val io = Executors.newSingleThreadExecutor { r -> Thread(r, "events-db") }

    fun init(context: Context) {
        // Repeat calls keep the first helper. The application context is held so no Activity
        // outlives its screen.
        if (helper != null) return
        helper = Helper(context.applicationContext)
    }

    // ---- writes (background) ------------------------------------------

    fun logOffer(e: RideEvaluation) {
        // Before init() every write is silently dropped. helper is never cleared once set, so the
        // later !! rests on this check.
        if (helper == null) return
        io.execute {
            runCatching {
                val db = helper!!.writableDatabase
                // The signature is source plus fare. A repeat offer with the same pair inside 3
                // minutes is not logged again. Accepts are never deduplicated.
                val sig = "${e.sourceApp}|${e.fare}"
                val cutoff = System.currentTimeMillis() - 3 * 60_000L
                // Dedup: skip an offer whose signature was logged in the last 3 minutes.
                val dup = db.rawQuery(
                    "SELECT 1 FROM ride_events WHERE type='offer' AND sig=? AND ts>? LIMIT 1",
                    arrayOf(sig, cutoff.toString())
                ).use { it.moveToFirst() }
                if (!dup) db.insert("ride_events", null, values(e, "offer", sig))
            }
        }
    }

    fun logAccept(e: RideEvaluation) {
        if (helper == null) return
        io.execute {
            runCatching {
                helper!!.writableDatabase.insert(
                    "ride_events", null, values(e, "accept", "${e.sourceApp}|${e.fare}"))
            }
        }
    }

    private fun values(e: RideEvaluation, type: String, sig: String) = ContentValues().apply {
        put("ts", System.currentTimeMillis())
        put("type", type)
        put("source", e.sourceApp)
        put("fare", e.fare)
        put("profit", e.netProfit)
        put("fuel", e.fuelCost)
        put("km", e.totalKm)
        put("min", e.totalMin)
        put("lei_per_km", e.leiPerKm)
        put("sig", sig)
        put("verdict", e.verdict.name)
    }

    // ---- sessions -------------------------------------------------------

    /** A heartbeat gap longer than this starts a new session. */
    private const val STALE_MS = 5 * 60_000L
    @Volatile private var openSessionId: Long = -1
    @Volatile private var lastTouch = 0L   // last heartbeat
    /**
     * This is set on the caller's thread before the write is queued, so bursts of heartbeats queue
     * at most one UPDATE per minute.
     */
    @Volatile private var lastWrite = 0L   // last write issued for the open session

    /** Heartbeat: extends the open session, or opens a new one after a gap longer than [STALE_MS]. */
    fun touchOnline() {
        if (helper == null) return
        val now = System.currentTimeMillis()
        val gap = now - lastTouch
        lastTouch = now
        // A new session opens on the first heartbeat, after endOnline(), or after a gap over
        // STALE_MS.
        if (openSessionId < 0 || gap > STALE_MS) {
            lastWrite = now
            io.execute {
                runCatching {
                    // This is assigned on the io thread. If the insert fails, insert() returns -1,
                    // and the next heartbeat opens a new session.
                    openSessionId = helper!!.writableDatabase.insert("sessions", null,
                        ContentValues().apply {
                            put("start_ts", now)
                            put("end_ts", now)
                        })
                }
            }
        } else if (now - lastWrite >= 60_000L) {
            // At most one UPDATE per minute; end_ts is the only field that
            // ever changes here, so coarser writes lose nothing.
            lastWrite = now
            // The id is captured now, because endOnline() may reset openSessionId before this task
            // runs.
            val sid = openSessionId
            io.execute {
                runCatching {
                    helper!!.writableDatabase.update("sessions",
                        ContentValues().apply { put("end_ts", now) },
                        "id=?", arrayOf(sid.toString()))
                }
            }
        }
    }

    /** Closes the open session at its last touch. */
    fun endOnline() {
        val id = openSessionId
        // The id is cleared before the guard, so a second call finds -1 and does nothing.
        openSessionId = -1
        if (id < 0 || helper == null) return
        // The session is closed at the last heartbeat, not the current time, so time after the
        // final touch is not counted.
        val end = lastTouch
        io.execute {
            runCatching {
                helper!!.writableDatabase.update("sessions",
                    ContentValues().apply { put("end_ts", end) },
                    "id=?", arrayOf(id.toString()))
            }
        }
    }

    // ---- reads ---------------------------------------------------------

    /** Aggregate for a window. [from] inclusive, [to] exclusive. */
    fun range(from: Long, to: Long): Bucket {
        val db = helper?.readableDatabase
            ?: return Bucket(0,0,0.0,0.0,0.0,0.0,0.0)
        return db.rawQuery(
            """SELECT
                 SUM(CASE WHEN type='offer' THEN 1 ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN 1 ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN fare ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN profit ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN fuel ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN km ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN min ELSE 0 END)
               FROM ride_events WHERE ts>=? AND ts<?""",
            arrayOf(from.toString(), to.toString())
        ).use { c ->
            c.moveToFirst()
            // Column order matches the SELECT: offers, accepts, fare, profit, fuel, km, min.
            Bucket(
                c.getInt(0), c.getInt(1), c.getDouble(2), c.getDouble(3),
                c.getDouble(4), c.getDouble(5), c.getDouble(6)
            )
        }
    }

    /** Per-source variant of [range]. */
    fun rangeFor(source: String, from: Long, to: Long): Bucket {
        val db = helper?.readableDatabase
            ?: return Bucket(0,0,0.0,0.0,0.0,0.0,0.0)
        return db.rawQuery(
            """SELECT
                 SUM(CASE WHEN type='offer' THEN 1 ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN 1 ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN fare ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN profit ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN fuel ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN km ELSE 0 END),
                 SUM(CASE WHEN type='accept' THEN min ELSE 0 END)
               FROM ride_events WHERE source=? AND ts>=? AND ts<?""",
            arrayOf(source, from.toString(), to.toString())
        ).use { c ->
            c.moveToFirst()
            Bucket(
                c.getInt(0), c.getInt(1), c.getDouble(2), c.getDouble(3),
                c.getDouble(4), c.getDouble(5), c.getDouble(6)
            )
        }
    }

    /** Milliseconds of recorded sessions within a window, clipped to its bounds. */
    fun onlineMs(from: Long, to: Long): Long {
        val db = helper?.readableDatabase ?: return 0L
        return db.rawQuery(
            """SELECT SUM(MIN(end_ts, CAST(? AS INTEGER)) - MAX(start_ts, CAST(? AS INTEGER)))
               FROM sessions WHERE end_ts > ? AND start_ts < ?""",
            arrayOf(to.toString(), from.toString(), from.toString(), to.toString())
        ).use { c -> if (c.moveToFirst()) max(0L, c.getLong(0)) else 0L }
    }

    /**
     * Daily accepted fare for the last [days] shift-days (4am buckets), oldest→
     * newest, ending with "today". One range query per day.
     */
    fun dailyFare(days: Int, now: Long = System.currentTimeMillis()): DoubleArray {
        val out = DoubleArray(days)
        if (helper == null) return out
        val todayStart = dayStart(now)
        for (i in 0 until days) {
            // The window for slot i starts (days-1-i) days before today's start. With days=7, i=0
            // starts six days back and i=6 starts today.
            val from = todayStart - (days - 1 - i) * 86_400_000L
            out[i] = range(from, from + 86_400_000L).fare
        }
        return out
    }

    /**
     * Offer counts per (day-of-week × hour) over the last [weeks] weeks, plus the
     * largest cell count. Day row is Mon=0..Sun=6.
     */
    fun demandHeatmap(weeks: Int = 8): Pair<Array<IntArray>, Int> {
        val grid = Array(7) { IntArray(24) }
        val db = helper?.readableDatabase ?: return grid to 0
        // The window is a fixed multiple of 7 × 86,400,000 ms back from now.
        val from = System.currentTimeMillis() - weeks * 7L * 86_400_000L
        db.rawQuery(
            "SELECT ts FROM ride_events WHERE type='offer' AND ts>=?", arrayOf(from.toString())
        ).use { c ->
            val cal = java.util.Calendar.getInstance()
            while (c.moveToNext()) {
                cal.timeInMillis = c.getLong(0)
                // Calendar numbers Sunday=1 through Saturday=7, so adding 5 mod 7 maps Monday (2)
                // to 0 and Sunday (1) to 6.
                val dow = (cal.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7  // Mon=0
                grid[dow][cal.get(java.util.Calendar.HOUR_OF_DAY)]++
            }
        }
        // This is 0 when no offers fall in the window.
        val max = grid.maxOf { r -> r.maxOrNull() ?: 0 }
        return grid to max
    }

    /** Most recent accepted rides since [from], newest first, at most [limit]. */
    fun recentAccepts(limit: Int, from: Long = 0L): List<AcceptRow> {
        val db = helper?.readableDatabase ?: return emptyList()
        val out = ArrayList<AcceptRow>(limit)
        db.rawQuery(
            "SELECT ts, source, fare, lei_per_km, verdict FROM ride_events " +
                "WHERE type='accept' AND ts>=? ORDER BY ts DESC LIMIT ?",
            arrayOf(from.toString(), limit.toString())
        ).use { c ->
            while (c.moveToNext()) out.add(AcceptRow(
                c.getLong(0), c.getString(1), c.getDouble(2), c.getDouble(3), c.getString(4)
            ))
        }
        return out
    }

    /** Per-hour accepted fare within a window (index = hour offset from [from]),
     *  split by source: [other, uber]. */
    fun hourlyFarePerSource(from: Long, to: Long): Pair<DoubleArray, DoubleArray> {
        // The first array collects every source other than "uber".
        val bolt = DoubleArray(24); val uber = DoubleArray(24)
        val db = helper?.readableDatabase ?: return bolt to uber
        db.rawQuery(
            "SELECT ts, source, fare FROM ride_events WHERE type='accept' AND ts>=? AND ts<?",
            arrayOf(from.toString(), to.toString())
        ).use { c ->
            while (c.moveToNext()) {
                // A row's slot is whole hours since from. Rows 24 h or more after from are added
                // to slot 23.
                val h = (((c.getLong(0) - from) / 3_600_000L).toInt()).coerceIn(0, 23)
                if (c.getString(1) == "uber") uber[h] += c.getDouble(2) else bolt[h] += c.getDouble(2)
            }
        }
        return bolt to uber
    }

    /** Per-shift-day accepted fare for the last [days] windows, split by source.
     *  Index 0 = oldest..newest. */
    fun dailyFarePerSource(days: Int, now: Long = System.currentTimeMillis()): Pair<DoubleArray, DoubleArray> {
        val bolt = DoubleArray(days); val uber = DoubleArray(days)
        if (helper == null) return bolt to uber
        // The window ends at the close of today's shift-day. start reaches back so the last slot
        // is today, e.g. days=7 covers today plus the six before it.
        val end = dayStart(now) + 86_400_000L
        val start = end - days * 86_400_000L
        val db = helper?.readableDatabase ?: return bolt to uber
        db.rawQuery(
            "SELECT ts, source, fare FROM ride_events WHERE type='accept' AND ts>=? AND ts<?",
            arrayOf(start.toString(), end.toString())
        ).use { c ->
            while (c.moveToNext()) {
                // A row's slot is whole days since start, clamped so the index stays within
                // 0..days-1.
                val d = (((c.getLong(0) - start) / 86_400_000L).toInt()).coerceIn(0, days - 1)
                if (c.getString(1) == "uber") uber[d] += c.getDouble(2) else bolt[d] += c.getDouble(2)
            }
        }
        return bolt to uber
    }

    /** Offers + offered fare per (day-of-week × hour) over recent weeks, and
     *  measured driving time per cell from sessions (a session crossing an hour
     *  boundary is split). */
    fun demandCells(weeks: Int = 8): Array<Array<DemandCell>> {
        val g = Array(7) { Array(24) { DemandCell() } }
        val db = helper?.readableDatabase ?: return g
        val from = System.currentTimeMillis() - weeks * 7L * 86_400_000L
        val cal = java.util.Calendar.getInstance()
        db.rawQuery("SELECT ts, lei_per_km, fare FROM ride_events WHERE type='offer' AND ts>=?",
            arrayOf(from.toString())
        ).use { c ->
            while (c.moveToNext()) {
                cal.timeInMillis = c.getLong(0)
                val dow = (cal.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7
                val cell = g[dow][cal.get(java.util.Calendar.HOUR_OF_DAY)]
                cell.offers++; cell.sumLeiPerKm += c.getDouble(1); cell.sumFare += c.getDouble(2)
            }
        }
        // Driving time per cell from sessions. A session is split at hour
        // boundaries so minutes land in the correct dow/hour cell.
        db.rawQuery("SELECT start_ts, end_ts FROM sessions WHERE end_ts>?", arrayOf(from.toString())).use { c ->
            while (c.moveToNext()) {
                // The start is clamped to the window so only in-window time is counted. The end is
                // taken as stored.
                var s = max(c.getLong(0), from); val e = c.getLong(1)
                while (s < e) {
                    cal.timeInMillis = s
                    // The session is cut at multiples of 3,600,000 ms since the epoch. For
                    // example, a slice starting at 10:40 ends at 11:00 and adds 20.0 minutes to
                    // the 10:00 cell.
                    val nextHour = ((s / 3_600_000L) + 1) * 3_600_000L
                    val cellEnd = minOf(nextHour, e)
                    val cell = g[(cal.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7][cal.get(java.util.Calendar.HOUR_OF_DAY)]
                    cell.activeMin += (cellEnd - s) / 60_000.0
                    s = cellEnd
                }
            }
        }
        return g
    }

    /** (total offers, distinct active offer-days) since [from] — lifetime when
     *  [from]=0. */
    fun offerStats(from: Long = 0L): Pair<Int, Int> {
        val db = helper?.readableDatabase ?: return 0 to 0
        return db.rawQuery(
            "SELECT COUNT(*), COUNT(DISTINCT (ts - CAST(? AS INTEGER)) / 86400000) FROM ride_events WHERE type='offer' AND ts>=?",
            // Shift-days are local: the 4am start less the time zone's offset from UTC.
            arrayOf((DAY_START_HOUR * 3_600_000L - java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis())).toString(),
                from.toString())
        ).use { c -> c.moveToFirst(); c.getInt(0) to c.getInt(1) }
    }

    /** Replace the whole dataset with ~3 weeks of synthetic data (two shifts a
     *  day, 08-13 and 17-23) so reports render substantively. */
    fun seedDemo() {
        if (helper == null) return
        io.execute {
            runCatching {
                val db = helper!!.writableDatabase
                // Both tables are emptied first, so seeding replaces real history rather than
                // merging with it.
                db.delete("ride_events", null, null)
                db.delete("sessions", null, null)
                // A fixed seed gives the same sequence of random choices on every run. Timestamps
                // still follow the current time.
                val rng = java.util.Random(42)
                val now = System.currentTimeMillis()
                val verdicts = arrayOf("GOOD", "GOOD", "OK", "BAD")
                for (d in 20 downTo 0) {
                    // d counts down from 20, so days are inserted oldest first and end with
                    // today's shift-day.
                    val dayStart = dayStart(now - d * 86_400_000L)
                    val cal = java.util.Calendar.getInstance().apply { timeInMillis = dayStart }
                    val dow = (cal.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7   // 0=Mon..6=Sun
                    if (dow == 6 && rng.nextInt(3) == 0) continue                  // a free Sunday now and then

                    // dow 4..6 are Friday, Saturday and Sunday, which end at hour 24.
                    val morningOn = 8; val eveningOff = if (dow >= 4) 24 else 23      // longer Fri/Sat/Sun shifts
                    // This maps a clock hour to ms within the shift-day. h=8 gives dayStart+4 h
                    // (08:00), and h=24 gives midnight at the end of the calendar date.
                    fun hClock(h: Int) = dayStart + (h - DAY_START_HOUR) * 3_600_000L
                    for ((onH, offH) in listOf(morningOn to 13, 17 to eveningOff)) {
                        val s = hClock(onH); val e = hClock(offH)
                        db.insert("sessions", null, ContentValues().apply {
                            put("start_ts", s); put("end_ts", e)
                        })
                        var t = s
                        while (t < e) {
                            // The step comes before the check, so no ride sits exactly at the
                            // session start, and one that would reach e is dropped.
                            t += (8 + rng.nextInt(18)) * 60_000L                   // a ride every 8–25 min
                            if (t >= e) break
                            val uber = rng.nextBoolean()
                            val km = 3.0 + rng.nextInt(12) + rng.nextDouble()      // 3–15 km
                            // This recovers the clock hour: hours since dayStart plus 4, mod 24.
                            val hour = ((t - dayStart) / 3_600_000L + DAY_START_HOUR) % 24
                            // From 17:00 the base rate rises from 2.0 to 2.6, so evening offers
                            // show higher per-km values.
                            val rate = (if (hour >= 17) 2.6 else 2.0) + rng.nextDouble() * 1.6  // 2.0–4.6 net /km
                            // The fare is rounded to 2 decimals. For example, 5.3 km × 2.7 gives
                            // 14.31.
                            val fare = Math.round(km * rate * 100) / 100.0
                            val min = km * (2.2 + rng.nextDouble())
                            val fuel = km * 0.55
                            val row = ContentValues().apply {
                                put("ts", t); put("type", "offer"); put("source", if (uber) "uber" else "bolt")
                                put("fare", fare); put("profit", fare - fuel); put("fuel", fuel)
                                put("km", km); put("min", min); put("lei_per_km", rate)
                                put("sig", "seed|$t"); put("verdict", verdicts[rng.nextInt(4)])
                            }
                            db.insert("ride_events", null, row)
                            if (rng.nextInt(100) < 62) {                           // accept ~62%
                                // The same row is reused, so the accept shares the offer's ts, sig
                                // and values.
                                row.put("type", "accept")
                                db.insert("ride_events", null, row)
                            }
                        }
                    }
                }
            }
        }
    }

    // ---- date helpers (4am day convention) -----------------------------

    /** Start (ms) of the shift-day containing [ts]. */
    fun dayStart(ts: Long = System.currentTimeMillis()): Long {
        val c = java.util.Calendar.getInstance().apply { timeInMillis = ts }
        // Hours 00–03 roll back to the previous date. For example, 02:30 on a Tuesday gives Monday
        // 04:00.
        if (c.get(java.util.Calendar.HOUR_OF_DAY) < DAY_START_HOUR)
            c.add(java.util.Calendar.DAY_OF_YEAR, -1)
        c.set(java.util.Calendar.HOUR_OF_DAY, DAY_START_HOUR)
        c.set(java.util.Calendar.MINUTE, 0)
        c.set(java.util.Calendar.SECOND, 0)
        c.set(java.util.Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    /** Start (ms) of the week (Monday) containing [ts]. */
    fun weekStart(ts: Long = System.currentTimeMillis()): Long {
        var d = dayStart(ts)
        val cal = java.util.Calendar.getInstance().apply { timeInMillis = d }
        // This steps back one shift-day at a time, at most six times, until the day is Monday.
        while ((cal.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 != 0) {   // Mon=0
            d -= 86_400_000L; cal.timeInMillis = d
        }
        return d
    }

    /** Start (ms) of the month containing [ts]. */
    fun monthStart(ts: Long = System.currentTimeMillis()): Long {
        val c = java.util.Calendar.getInstance().apply { timeInMillis = dayStart(ts) }
        c.set(java.util.Calendar.DAY_OF_MONTH, 1)   // already at 04:00
        c.set(java.util.Calendar.HOUR_OF_DAY, DAY_START_HOUR)
        c.set(java.util.Calendar.MINUTE, 0)
        c.set(java.util.Calendar.SECOND, 0)
        c.set(java.util.Calendar.MILLISECOND, 0)
        return c.timeInMillis
    }

    private class Helper(c: Context) : SQLiteOpenHelper(c, DB, null, V) {
        /**
         * Fresh installs get the full v2 schema here and never pass through onUpgrade.
         */
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("""CREATE TABLE ride_events(
                   id INTEGER PRIMARY KEY AUTOINCREMENT,
                   ts INTEGER NOT NULL,
                   type TEXT NOT NULL,
                   source TEXT NOT NULL,
                   fare REAL NOT NULL DEFAULT 0,
                   profit REAL NOT NULL DEFAULT 0,
                   fuel REAL NOT NULL DEFAULT 0,
                   km REAL NOT NULL DEFAULT 0,
                   min REAL NOT NULL DEFAULT 0,
                   lei_per_km REAL NOT NULL DEFAULT 0,
                   sig TEXT NOT NULL DEFAULT '',
                   verdict TEXT NOT NULL DEFAULT '')""")
            // These indexes serve the three filters used by the reads: ts ranges,
            // type='offer'/'accept' with ts, and source with ts.
            db.execSQL("CREATE INDEX idx_events_ts ON ride_events(ts)")
            db.execSQL("CREATE INDEX idx_events_type_ts ON ride_events(type, ts)")
            db.execSQL("CREATE INDEX idx_events_src_ts ON ride_events(source, ts)")
            db.execSQL("""CREATE TABLE sessions(
                   id INTEGER PRIMARY KEY AUTOINCREMENT,
                   start_ts INTEGER NOT NULL,
                   end_ts INTEGER NOT NULL)""")
            db.execSQL("CREATE INDEX idx_sessions_start ON sessions(start_ts)")
        }
        override fun onUpgrade(db: SQLiteDatabase, oldV: Int, newV: Int) {
            if (oldV < 2) {    // v2 columns; migrate in place, keeping existing history
                db.execSQL("ALTER TABLE ride_events ADD COLUMN verdict TEXT NOT NULL DEFAULT ''")
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_events_src_ts ON ride_events(source, ts)")
            }
        }
    }
}
