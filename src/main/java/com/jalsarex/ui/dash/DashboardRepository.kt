/*
 * Builds the dashboard figures from EventsDb: time windows for a day, week or month, fare and
 * online-time aggregates with derived rates, per-app splits, a pace estimate, daily goal progress,
 * chart bars and a weekday-by-hour demand map. Every public method is stateless and takes `now` as
 * a parameter, so passing the same instant to several calls keeps their windows consistent. `pace`
 * and `goal` both build on `currentWindow`, and `goal` also calls `pace`. `demand` scores raw
 * day/hour cells first, then reorders them into display rows that begin at
 * `EventsDb.DAY_START_HOUR`.
 */
package com.jalsarex.ui.dash

import com.jalsarex.stats.EventsDb
import java.util.Calendar

object DashboardRepository {

    enum class Period { DAY, WEEK, MONTH }

    data class Window(val from: Long, val to: Long)

    /**
     * Each window starts at the period start that EventsDb reports and ends at `now`, so a current
     * window is always partial.
     */
    fun currentWindow(p: Period, now: Long = System.currentTimeMillis()): Window = when (p) {
        Period.DAY -> Window(EventsDb.dayStart(now), now)
        Period.WEEK -> Window(EventsDb.weekStart(now), now)
        Period.MONTH -> Window(EventsDb.monthStart(now), now)
    }

    /** Aceeași întindere, mutată cu o perioadă înapoi (pentru deltă). */
    fun previousWindow(p: Period, now: Long = System.currentTimeMillis()): Window {
        val cur = currentWindow(p, now)
        // The span is how much of the current period has passed so far, so the delta compares
        // equal stretches of time.
        val span = cur.to - cur.from
        val prevFrom = when (p) {
            Period.DAY -> cur.from - 24 * 3600_000L
            Period.WEEK -> cur.from - 7 * 24 * 3600_000L
            Period.MONTH -> {
                // Months differ in length, so the start is moved back one month with Calendar
                // instead of by a fixed number of milliseconds.
                val c = Calendar.getInstance().apply { timeInMillis = cur.from }
                c.add(Calendar.MONTH, -1); c.timeInMillis
            }
        }
        // The end is capped at the current start. For example, a window from 1 March to 31 March
        // moves back to 1 February, and the end is clamped to 1 March because February is shorter,
        // so the two windows never overlap.
        return Window(prevFrom, minOf(prevFrom + span, cur.from))   // fereastră comparabilă cu "cât timp ai trecut"
    }

    data class PeriodStats(
        val brut: Double, val net: Double, val fuel: Double, val km: Double,
        val rideMin: Double, val rides: Int, val offers: Int, val onlineMin: Double,
        val leiPerOra: Double?, val leiPerKm: Double?, val leiPerCursa: Double?,
        val acceptRate: Int?, val pasagerMin: Double, val liberMin: Double, val utilizare: Int
    )

    /**
     * Rates are null when their denominator is too small to mean much: under 10 online minutes for
     * lei per hour, zero km, zero accepted rides, or fewer than 5 offers for the acceptance rate.
     */
    fun stats(w: Window): PeriodStats {
        val a = EventsDb.range(w.from, w.to)
        val onlineMs = EventsDb.onlineMs(w.from, w.to)
        val onlineMin = onlineMs / 60_000.0
        /**
         * Passenger time is capped at online time, so free time never goes negative. With 120
         * online minutes and 90 ride minutes, the result is 30 free minutes and 75% utilisation.
         */
        val pasagerMin = minOf(a.min, onlineMin)
        return PeriodStats(
            brut = a.fare, net = a.profit, fuel = a.fuel, km = a.km, rideMin = a.min,
            rides = a.accepts, offers = a.offers, onlineMin = onlineMin,
            leiPerOra = if (onlineMin >= 10 && a.fare > 0) a.fare / (onlineMin / 60) else null,
            leiPerKm = if (a.km > 0) a.fare / a.km else null,
            leiPerCursa = if (a.accepts > 0) a.fare / a.accepts else null,
            acceptRate = if (a.offers >= 5) (a.accepts * 100.0 / a.offers).toInt().coerceIn(0, 100) else null,
            pasagerMin = pasagerMin,
            liberMin = (onlineMin - pasagerMin).coerceAtLeast(0.0),
            utilizare = if (onlineMin > 0) (100 * pasagerMin / onlineMin).toInt().coerceIn(0, 100) else 0
        )
    }

    /** Defalcare per-app pentru o fereastră; lei/oră se calculează pe online-ul primit ca parametru. */
    data class AppSplit(
        val rides: Int,
        val brut: Double,
        val leiPerOra: Double?,
        val leiPerKm: Double?,
        val acceptPct: Int?,
        val accepts: Int,
        val offers: Int
    )

    /**
     * Uses an online-minutes figure supplied by the caller, not the app's own online time. The
     * acceptance rate here needs only 3 offers, compared with 5 in `stats`.
     */
    fun splitFor(source: String, w: Window, onlineMin: Double): AppSplit {
        val a = EventsDb.rangeFor(source, w.from, w.to)
        return AppSplit(
            rides = a.accepts,
            brut = a.fare,
            leiPerOra = if (onlineMin >= 10 && a.fare > 0) a.fare / (onlineMin / 60) else null,
            leiPerKm = if (a.km > 0) a.fare / a.km else null,
            acceptPct = if (a.offers >= 3) (a.accepts * 100.0 / a.offers).toInt().coerceIn(0, 100) else null,
            accepts = a.accepts,
            offers = a.offers
        )
    }

    /** Deltă % față de o valoare anterioară; null dacă anterioara e <= 0. */
    fun deltaPct(cur: Double, prev: Double): Int? =
        if (prev <= 0.0) null else (((cur - prev) * 100.0) / prev).toInt()

    data class Pace(val leiPerOra: Double, val label: String)

    /** Verdict onest pe ritm:
     *  1) ritmul ultimelor 90 min dacă e online suficient;
     *  2) altfel ritmul de azi până acum;
     *  3) altfel mediana pe ziua săptămânii de azi, din ultimele 4 săpt.;
     *  4) null dacă nu există date relevante. */
    fun pace(now: Long = System.currentTimeMillis()): Pace? {
        // 5,400,000 ms is 90 minutes. Each fallback needs a minimum amount of online time (20
        // minutes here, 30 later) before its rate is trusted.
        val lastH = now - 5_400_000L // ultimele 90 min
        val onlineLastH = EventsDb.onlineMs(lastH, now) / 60_000.0
        if (onlineLastH >= 20.0) {
            val b = EventsDb.range(lastH, now).fare
            // A zero fare does not return here. It falls through to the day estimate.
            if (b > 0) return Pace(b / (onlineLastH / 60), "ritmul din ultima oră")
        }
        // azi până acum
        val dayW = currentWindow(Period.DAY, now)
        val onlineDay = EventsDb.onlineMs(dayW.from, dayW.to) / 60_000.0
        if (onlineDay >= 30.0) {
            val b = EventsDb.range(dayW.from, dayW.to).fare
            if (b > 0) return Pace(b / (onlineDay / 60), "ritmul de azi")
        }
        // media ta pe ziua săptămânii de azi
        val samples = mutableListOf<Double>()
        // Samples the same weekday in each of the 4 previous weeks. A day counts only if it has at
        // least 30 online minutes and some fare.
        for (i in 1..4) {
            val day0 = EventsDb.dayStart(now) - i * 7 * 86_400_000L
            val online = EventsDb.onlineMs(day0, day0 + 86_400_000L) / 60_000.0
            if (online >= 30.0) {
                val b = EventsDb.range(day0, day0 + 86_400_000L).fare
                if (b > 0) samples.add(b / (online / 60))
            }
        }
        if (samples.isEmpty()) return null
        samples.sort()
        // After sorting, index `size / 2` picks the middle value for an odd count and the upper of
        // the two middle values for an even count. For example, with four samples it takes index
        // 2.
        val med = samples[samples.size / 2]
        val dow = arrayOf("duminică", "luni", "marți", "miercuri", "joi", "vineri", "sâmbătă")
        // `DAY_OF_WEEK` runs from 1 (Sunday) to 7, so subtracting 1 indexes a list that starts
        // with Sunday.
        val today = dow[Calendar.getInstance().apply { timeInMillis = now }.get(Calendar.DAY_OF_WEEK) - 1]
        return Pace(med, "media ta de $today")
    }

    data class GoalState(
        val current: Double, val target: Double, val pct: Int, val reached: Boolean,
        val over: Double, val etaMin: Int?, val paceLabel: String?, val paceLeiOra: Double?
    )

    /** Stare obiectiv zilnic. `basisBrut`: true = compară cu brut, false = cu profit net. */
    fun goal(target: Double, basisBrut: Boolean, now: Long = System.currentTimeMillis()): GoalState {
        /**
         * The goal is always measured against today's window, whatever period the dashboard shows.
         */
        val w = currentWindow(Period.DAY, now)
        val a = EventsDb.range(w.from, w.to)
        val cur = if (basisBrut) a.fare else a.profit
        val reached = target > 0 && cur >= target
        /**
         * An ETA needs a pace of at least 5 lei per hour. For example, a target of 300 with 180
         * earned at 60 lei/h gives (120 / 60) × 60 = 120 minutes.
         */
        val pace = pace(now)
        // ETA: în câte minute ajunge la țintă la ritmul curent.
        val eta = if (!reached && pace != null && pace.leiPerOra >= 5.0 && target > cur) {
            ((target - cur) / pace.leiPerOra * 60.0).toInt()
        } else null
        /**
         * A target of zero or less gives 0% and is never marked as reached. `over` holds only the
         * amount earned beyond the target.
         */
        return GoalState(
            current = cur, target = target,
            pct = if (target > 0) (100 * cur / target).toInt().coerceIn(0, 100) else 0,
            reached = reached, over = (cur - target).coerceAtLeast(0.0),
            etaMin = eta, paceLabel = pace?.label, paceLeiOra = pace?.leiPerOra
        )
    }

    /** Date barchart defalcat pe sursă: 24 ore (de la ora 4), ultimele 7 zile sau zilele lunii curente. */
    fun chartBars(p: Period, now: Long = System.currentTimeMillis()): List<BarChartView.Bar> {
        return when (p) {
            Period.DAY -> {
                val dayStart = EventsDb.dayStart(now)
                // The hourly arrays are indexed from `dayStart`, so slot 0 is hour
                // `DAY_START_HOUR`, and the label wraps around through midnight.
                val (bolt, uber) = EventsDb.hourlyFarePerSource(dayStart, dayStart + 24L * 3_600_000L)
                (0..23).map { i ->
                    val h = (i + EventsDb.DAY_START_HOUR) % 24
                    BarChartView.Bar("%02d".format(h), bolt[i].toFloat(), uber[i].toFloat())
                }
            }
            Period.WEEK -> {
                val (bolt, uber) = EventsDb.dailyFarePerSource(7, now)
                val labels = mutableListOf<String>()
                val cal = Calendar.getInstance()
                val dayStart = EventsDb.dayStart(now)
                for (k in 6 downTo 0) {
                    // Each label is taken at 12 hours past that day's start, so the weekday is
                    // read from well inside the intended day.
                    cal.timeInMillis = dayStart - k * 24L * 3_600_000L + 12L * 3_600_000L
                    labels.add(arrayOf("D", "L", "Ma", "Mi", "J", "V", "S")[cal.get(Calendar.DAY_OF_WEEK) - 1])
                }
                (0..6).map { i -> BarChartView.Bar(labels[i], bolt[i].toFloat(), uber[i].toFloat()) }
            }
            Period.MONTH -> {
                val c = Calendar.getInstance().apply { timeInMillis = now }
                // `dim` is today's day of the month, so the chart shows only the days elapsed so
                // far, from 1 up to today.
                val dim = c.get(Calendar.DAY_OF_MONTH)
                val (bolt, uber) = EventsDb.dailyFarePerSource(dim, now)
                (0 until dim).map { i -> BarChartView.Bar((i + 1).toString(), bolt[i].toFloat(), uber[i].toFloat()) }
            }
        }
    }

    // ---- Hartă cerere -----------------------------------------------------

    /** Percentila 90 a unei serii, folosită la normalizare; 1.0 pentru serie goală. */
    private fun p90(values: List<Double>): Double {
        if (values.isEmpty()) return 1.0
        val s = values.sorted()
        // With 10 values the index is (9 × 0.9) = 8. The floor of 0.0001 keeps the later divisions
        // by this value finite.
        return s[((s.size - 1) * 0.9).toInt()].coerceAtLeast(0.0001)
    }

    data class CellDetail(val offers: Int, val avgLeiKm: Double, val avgFare: Double, val onlineMin: Double)
    data class TopWindow(val label: String, val score: Int, val leiKm: Double, val offersPerHour: Double)
    data class Demand(
        val cells: Array<Array<HeatmapView.Cell>>,   // 7 zile (lun-dum) x 24 ore (4→3)
        val detail: Array<Array<CellDetail?>>,
        val top: List<TopWindow>,
        val totalOffers: Int,            // volumul pe ultimele 8 săpt. — pentru prag
        val distinctDays: Int,
        val unlocked: Boolean,           // >= 50 oferte pe >= 5 zile distincte
        val nextGoodHour: Pair<Int, Int>?  // ora și scorul, azi
    )

    private data class DemandSlot(val d: Int, val h: Int, val perHour: Double, val leiKm: Double)

    fun demand(now: Long = System.currentTimeMillis()): Demand {
        /**
         * The cells are indexed by day (with Monday as 0, matching the names used below) and by
         * clock hour. They cover 8 weeks, the same 56 days that `offerStats` counts.
         */
        val cells = EventsDb.demandCells(8)
        val (totalOffers, distinctDays) = EventsDb.offerStats(now - 56L * 24 * 3_600_000L)
        val unlocked = totalOffers >= 50 && distinctDays >= 5

        val visited = mutableListOf<DemandSlot>()
        for (d in 0 until 7) {
            for (h in 0 until 24) {
                val c = cells[d][h]
                // Only slots with at least 15 active minutes and at least one offer are scored.
                // All other slots keep a score of 0.
                if (c.activeMin >= 15.0 && c.offers > 0)
                    visited.add(DemandSlot(d, h, c.offers / (c.activeMin / 60.0), c.sumLeiPerKm / c.offers))
            }
        }
        val pH = p90(visited.map { it.perHour })
        val pK = p90(visited.map { it.leiKm })

        // Scor 0-100 = 60% volum + 40% calitate (lei/km), normalizate la p90.
        val score = Array(7) { IntArray(24) }
        for (s in visited) {
            // Each ratio is clamped to 1, so anything at or above the 90th percentile earns the
            // full weight. For example, a volume ratio of 0.5 and a quality ratio of 1.0 give 0.3
            // + 0.4 = 0.7, which is a score of 70.
            val v = (s.perHour / pH).coerceIn(0.0, 1.0) * 0.6 +
                (s.leiKm / pK).coerceIn(0.0, 1.0) * 0.4
            score[s.d][s.h] = (v * 100).toInt()
        }

        // hartă în rândurile de afișare (4→3) + detalii
        val heatCells = Array(7) { d ->
            Array(24) { r ->
                val h = (r + EventsDb.DAY_START_HOUR) % 24
                // A cell is marked valid only when it passes the same 15-minute activity
                // threshold, even though cells with no offers also score 0.
                HeatmapView.Cell(score[d][h], cells[d][h].activeMin >= 15.0)
            }
        }
        val detail = Array(7) { d ->
            Array(24) { r ->
                val h = (r + EventsDb.DAY_START_HOUR) % 24
                val c = cells[d][h]
                if (c.offers > 0)
                    CellDetail(c.offers, c.sumLeiPerKm / c.offers, c.sumFare / c.offers, c.activeMin)
                else null
            }
        }

        // top 3 ferestre: celulă-vârf + vecini consecutivi (vecin = +-1h) cu
        // scor >= 85% din vârf; celulele folosite nu se repetă.
        val dayNames = arrayOf("Luni", "Marți", "Miercuri", "Joi", "Vineri", "Sâmbătă", "Duminică")
        val used = mutableSetOf<Pair<Int, Int>>()
        val top = mutableListOf<TopWindow>()
        /**
         * The highest-scoring slots are taken first. A slot already absorbed into an earlier
         * window is skipped, so at most 3 windows are produced and they never overlap.
         */
        for (s in visited.sortedByDescending { score[it.d][it.h] }) {
            if (top.size >= 3) break
            if (s.d to s.h in used) continue
            var lo = s.h; var hi = s.h
            // Integer arithmetic is used. For example, a peak of 80 gives a threshold of 68.
            val thr = score[s.d][s.h] * 85 / 100
            // Grows backward, then forward, through neighbouring hours that wrap around midnight.
            // A neighbour must be a visited slot that meets the threshold, and growth stops once
            // the span reaches 3 steps, which is at most 4 hours.
            while (visited.any { it.d == s.d && it.h == (lo + 23) % 24 } &&
                score[s.d][(lo + 23) % 24] >= thr && (hi - lo + 24) % 24 < 3) lo = (lo + 23) % 24
            while (visited.any { it.d == s.d && it.h == (hi + 1) % 24 } &&
                score[s.d][(hi + 1) % 24] >= thr && (hi - lo + 24) % 24 < 3) hi = (hi + 1) % 24
            for (i in 0..(hi - lo + 24) % 24) used.add(s.d to (lo + i) % 24)
            // The end of the label is exclusive. For example, `lo` 17 and `hi` 19 give "17–20".
            val label = "${dayNames[s.d]} ${lo}–${(hi + 1) % 24}"
            top.add(TopWindow(label, score[s.d][s.h], s.leiKm, s.perHour))
        }

        // Azi, prima celulă validă cu scor >= 70 DUPĂ ora curentă.
        val cal = Calendar.getInstance().apply { timeInMillis = now }
        /**
         * Turns Calendar's Sunday-first numbering into a Monday-first index: Monday (2) becomes 0
         * and Sunday (1) becomes 6.
         */
        val todayD = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7
        val curRow = (cal.get(Calendar.HOUR_OF_DAY) - EventsDb.DAY_START_HOUR + 24) % 24
        var nextGood: Pair<Int, Int>? = null
        /**
         * Searches only the rows after the current hour's row, up to the end of the display day.
         * When the current row is 23, the range is empty and the result is null.
         */
        for (r in curRow + 1..23) {
            val h = (r + EventsDb.DAY_START_HOUR) % 24
            if (heatCells[todayD][r].valid && score[todayD][h] >= 70) {
                nextGood = h to score[todayD][h]; break
            }
        }

        return Demand(heatCells, detail, top, totalOffers, distinctDays, unlocked, nextGood)
    }

}
