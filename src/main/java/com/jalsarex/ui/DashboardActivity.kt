/*
 * Shows the driver's earnings dashboard in three flipper pages (today, period statistics, demand
 * heatmap), plus a live indicator and monitoring chips. refresh() reads the settings goal on the
 * main thread, runs every repository and EventsDb query on Dispatchers.IO into one Loaded bundle,
 * then renders each page from it on the main thread. onResume gates on the local license check
 * unless demo data was seeded, refreshes, checks for updates once per activity instance, and
 * starts a 60-second refresh loop that onPause cancels. The selected period and the last demand
 * result are shared mutable state that the stats toggle, the heatmap taps and the renderers read.
 */
package com.jalsarex.ui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalsarex.R
import com.jalsarex.capture.RideCaptureService
import com.jalsarex.capture.ocr.ScreenCaptureService
import com.jalsarex.core.ServiceLocator
import com.jalsarex.databinding.ActivityDashboardBinding
import com.jalsarex.databinding.SheetGoalBinding
import com.jalsarex.license.LicenseManager
import com.jalsarex.stats.EventsDb
import com.jalsarex.stats.EventsDb.AcceptRow
import com.jalsarex.ui.dash.BarChartView
import com.jalsarex.ui.dash.DashboardRepository
import com.jalsarex.ui.dash.DashboardRepository.AppSplit
import com.jalsarex.ui.dash.DashboardRepository.GoalState
import com.jalsarex.ui.dash.DashboardRepository.Period
import com.jalsarex.ui.dash.DashboardRepository.PeriodStats
import com.jalsarex.ui.dash.SplitBarView
import com.jalsarex.update.UpdateChecker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dashboard principal cu tab-urile Azi / Statistici / Cerere.
 *
 * Citește datele din DashboardRepository și EventsDb. Tab-ul Setări din bottom nav
 * deschide MainActivity.
 *
 * Refresh: se reîncarcă la onResume + un ticker la 60s.
 */
class DashboardActivity : AppCompatActivity() {

    /**
     * Assigned first thing in onCreate; every listener and renderer dereferences it, so nothing
     * may touch it before setContentView.
     */
    private lateinit var b: ActivityDashboardBinding
    /**
     * Each onResume assigns a new loop job and onPause cancels it, so a loop only runs while the
     * activity is in the foreground.
     */
    private var ticker: Job? = null
    /**
     * Lives on the instance, so a recreated activity (for example after rotation) checks for
     * updates again.
     */
    private var updateChecked = false
    /**
     * Opened on first use; it only stores the "last_tab" flipper index here.
     */
    private val prefs by lazy { getSharedPreferences("ride_dash", MODE_PRIVATE) }

    /** Bundle-ul calculat pe thread-ul IO, consumat de toate render-urile. */
    private data class Loaded(
        val day: PeriodStats, val prevDay: PeriodStats,
        val goal: GoalState,
        val uber: AppSplit, val bolt: AppSplit,
        val recent: List<AcceptRow>,
        val per: PeriodStats, val perPrev: PeriodStats,
        val perUber: AppSplit, val perBolt: AppSplit,
        val bars: List<BarChartView.Bar>,
        val demand: DashboardRepository.Demand?
    )
    /**
     * Only the stats page and its chart follow this value; the today page always queries
     * Period.DAY.
     */
    private var period = Period.DAY
    /**
     * Kept so heatmap taps can look up cell details without a new query; stays null until the
     * demand page has rendered once, and taps before that are ignored.
     */
    private var lastDemand: DashboardRepository.Demand? = null
    /**
     * Set only in debuggable builds launched with the seed_demo extra, and read by onResume to
     * skip the license check.
     */
    private var qaSeed = false   // pornit cu seed_demo: DB-ul are date demo, nu cere login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(b.root)
        // System bars pe fundalul dashboard-ului
        window.statusBarColor = ContextCompat.getColor(this, R.color.dash_bg)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.dash_bg)

        // Buton setări ascuns — tab-ul Setări din bottom nav face aceeași navigare
        b.btnSettings.visibility = View.GONE
        // Menu items map to flipper indexes 0–2, which are also persisted; the settings item
        // launches MainActivity and returns false so the highlighted tab does not change.
        b.bottomNav.setOnItemSelectedListener { item ->
            val idx = when (item.itemId) {
                R.id.nav_stats -> 1
                R.id.nav_cerere -> 2
                R.id.nav_setari -> { startActivity(Intent(this, MainActivity::class.java)); return@setOnItemSelectedListener false }
                else -> 0
            }
            b.flipper.displayedChild = idx
            prefs.edit().putInt("last_tab", idx).apply()
            refresh()   // tab "Cerere" împachetat în flipper are nevoie de reîncărcare la afișare
            true
        }
        // revino la ultimul tab folosit (Azi / Stats / Cerere)
        val last = prefs.getInt("last_tab", 0)
        // The saved index restores both the flipper page and the highlighted nav item; any value
        // other than 1 or 2 highlights the Azi item.
        b.flipper.displayedChild = last
        b.bottomNav.selectedItemId = when (last) {
            1 -> R.id.nav_stats
            2 -> R.id.nav_cerere
            else -> R.id.nav_azi
        }

        // Tapping the hero card opens the bottom sheet that edits the daily goal.
        b.tabAzi.cardHero.setOnClickListener { showGoalSheet() }

        // Toggle OCR: pornește sau oprește citirea ecranului.
        b.tabAzi.btnOcrToggle.setOnClickListener {
            toggleOcr()
            // serviciul pornește asincron după consimțământ
            b.root.postDelayed({ renderMonitoring() }, 1000)
        }
        b.tabAzi.btnTestOverlay.setOnClickListener { runOverlayTest() }
        b.tabAzi.setupHint.setOnClickListener { startActivity(Intent(this, SetupActivity::class.java)) }

        // QA: în build-urile debuggable, pornit cu extra seed_demo → populează DB-ul
        // cu curse demo și sare peste verificarea licenței.
        val debuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // Both conditions are required: a release build ignores the extra, so the license check in
        // onResume still applies there.
        if (debuggable && intent.getBooleanExtra("seed_demo", false)) {
            qaSeed = true
            EventsDb.seedDemo()
            b.root.postDelayed({ refresh() }, 1500)
        }

        // Checking the default button before the listener is attached keeps this initial selection
        // from triggering a refresh; it matches the initial Period.DAY.
        b.tabStats.periodToggle.check(R.id.btnZi)
        // The toggle group reports the unchecked button too, so the early return makes each switch
        // refresh once, for the newly checked button.
        b.tabStats.periodToggle.addOnButtonCheckedListener { _, id, checked ->
            if (!checked) return@addOnButtonCheckedListener
            period = when (id) {
                R.id.btnSapt -> Period.WEEK
                R.id.btnLuna -> Period.MONTH
                else -> Period.DAY
            }
            refresh()
        }

        // The heatmap reports a weekday column and a clock hour; showCellDetail converts the hour
        // back to a row index.
        b.tabCerere.heatmap.onCellTap = { col, hour -> showCellDetail(col, hour) }
    }

    override fun onResume() {
        super.onResume()
        // Licența e verificată sincron.
        if (!qaSeed && !LicenseManager.localOk(this)) {
            startActivity(Intent(this, LoginActivity::class.java)); finish(); return
        }
        refresh()
        if (!updateChecked) { updateChecked = true; checkForUpdate() }   // un singur check pe sesiune, non-blocant
        // Sleeps before the first pass because refresh() was already called just above.
        ticker = lifecycleScope.launch { while (isActive) { delay(60_000); refresh() } }
    }

    /**
     * Cancelling here, paired with the new job in onResume, prevents two loops from stacking after
     * a pause/resume cycle.
     */
    override fun onPause() { super.onPause(); ticker?.cancel() }

    /*
     * Query-urile rulează pe Dispatchers.IO; redarea se face pe main, imediat ce
     * datele sosesc.
     */
    private fun refresh() {
        // Each call starts its own coroutine in lifecycleScope, so pending work is cancelled when
        // the activity is destroyed.
        lifecycleScope.launch {
            val now = System.currentTimeMillis()
            // The goal target is read before the IO switch and passed into goal(), so the query
            // uses the value current at refresh time.
            val goalTarget = ServiceLocator.settings.current().dailyGoalLei
            val d = withContext(Dispatchers.IO) {
                // The day windows feed the today page whatever period is selected; with period
                // DAY, perR and perP cover the same windows as dayR and dayP.
                val dayR = DashboardRepository.currentWindow(Period.DAY, now)
                val dayP = DashboardRepository.previousWindow(Period.DAY, now)
                val perR = DashboardRepository.currentWindow(period, now)
                val perP = DashboardRepository.previousWindow(period, now)
                // Computed once so its onlineMin can be passed into both per-app splits for the
                // day.
                val dayStats = DashboardRepository.stats(dayR)
                // Demand is queried only while the demand page (index 2) is shown; otherwise it
                // stays null and that page keeps its previous content.
                Loaded(
                    day = dayStats,
                    prevDay = DashboardRepository.stats(dayP),
                    goal = DashboardRepository.goal(goalTarget, basisBrut = true, now = now),
                    uber = DashboardRepository.splitFor("uber", dayR, dayStats.onlineMin),
                    bolt = DashboardRepository.splitFor("bolt", dayR, dayStats.onlineMin),
                    recent = EventsDb.recentAccepts(5, from = dayR.from),
                    per = DashboardRepository.stats(perR),
                    perPrev = DashboardRepository.stats(perP),
                    perUber = DashboardRepository.splitFor("uber", perR, DashboardRepository.stats(perR).onlineMin),
                    perBolt = DashboardRepository.splitFor("bolt", perR, DashboardRepository.stats(perR).onlineMin),
                    bars = DashboardRepository.chartBars(period, now),
                    demand = if (b.flipper.displayedChild == 2) DashboardRepository.demand(now) else null
                )
            }
            // renderLive runs before the page renderers so the header and monitoring chips update
            // even when no demand is rendered.
            renderLive()
            renderAzi(d)
            renderStats(d)
            d.demand?.let { renderCerere(it) }
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    private fun renderLive() {
        // The header shows Live when either capture path is active: the ride capture service is
        // connected or screen capture is running.
        val live = RideCaptureService.isConnected() || ScreenCaptureService.isRunning()
        b.liveDot.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(this, if (live) R.color.dash_green else R.color.dash_dim))
        b.liveLabel.text = if (live) "Live" else "Offline"
        // Chained here so the 60-second loop also keeps the monitoring chips current.
        renderMonitoring()
    }

    /** Hub de monitorizare: ce e pornit chiar acum, cu un toggle de play. */
    private fun renderMonitoring() {
        val t = b.tabAzi
        // These three checks are read fresh on every render, so a permission granted in another
        // screen appears on the next refresh or OCR toggle.
        val overlay = PermissionsHelper.canDrawOverlays(this)
        val access = PermissionsHelper.isAccessibilityEnabled(this, RideCaptureService::class.java)
        val ocr = ScreenCaptureService.isRunning()
        renderMonitoringChip(t.chipOverlay, overlay, "Overlay")
        renderMonitoringChip(t.chipAcces, access, "Acces")
        renderMonitoringChip(t.chipOcr, ocr, "OCR")
        t.btnOcrToggle.text = if (ocr) "Oprește citirea Uber" else "Pornește citirea Uber"
        // hint-ul de setup apare cât timp lipsește overlay-ul sau accesibilitatea
        t.setupHint.visibility = if (overlay && access) View.GONE else View.VISIBLE
    }

    /**
     * Chip text and colour come from the one flag: a check mark in green when on, a cross in red
     * when off.
     */
    private fun renderMonitoringChip(view: TextView, on: Boolean, label: String) {
        view.text = (if (on) "✓ " else "✕ ") + label
        view.setTextColor(ContextCompat.getColor(this, if (on) R.color.dash_green else R.color.dash_red))
    }

    /**
     * Fills the today page only from the day-window values in Loaded.
     */
    private fun renderAzi(d: Loaded) {
        val t = b.tabAzi
        val s = d.day

        // Hero: NET e titlul
        t.heroNet.text = lei(s.net)
        // Only strictly positive net turns green; zero or a loss uses the normal text colour.
        t.heroNet.setTextColor(ContextCompat.getColor(this, if (s.net > 0) R.color.dash_green else R.color.dash_text))
        t.heroReconciliation.text = "Brut ${lei(s.brut, 0)} lei · Carburant −${lei(s.fuel, 0)} lei"

        // The pill is shown only when deltaPct returns a value and yesterday's brut was positive;
        // a delta of exactly 0 counts as up and is shown green.
        val delta = DashboardRepository.deltaPct(s.brut, d.prevDay.brut)
        if (delta != null && d.prevDay.brut > 0) {
            t.heroDelta.isVisible = true
            val up = delta >= 0
            t.heroDelta.text = "${if (up) "▲" else "▼"} ${kotlin.math.abs(delta)}% vs. ieri (aceeași oră)"
            t.heroDelta.setTextColor(ContextCompat.getColor(this, if (up) R.color.dash_green else R.color.dash_red))
            t.heroDelta.setBackgroundResource(if (up) R.drawable.bg_dash_pill_green else R.drawable.bg_dash_pill_red)
        } else t.heroDelta.isVisible = false

        // Obiectiv + ritm zilnic
        val g = d.goal
        // The ring takes current and target as raw values; the percentage label uses the
        // repository's own pct.
        t.goalRing.setProgress(g.current.toFloat(), g.target.toFloat())
        t.goalPct.text = "${g.pct}%"
        t.goalTargetLabel.text = "din ${g.target.toInt()}"
        // The branches are checked in order: a reached goal wins over an ETA, and with no ETA the
        // user is asked to start the apps.
        t.goalEta.text = when {
            g.reached -> "✓ Obiectiv atins · +${lei(g.over, 0)} lei peste"
            // A missing pace value prints as 0 lei/h rather than hiding the line.
            g.etaMin != null -> "≈ ${dur(g.etaMin.toDouble())} până la obiectiv · ritm ${lei(g.paceLeiOra ?: 0.0, 0)} lei/h (${g.paceLabel})"
            else -> "Pornește aplicațiile ca să calculăm ritmul."
        }
        t.goalEta.setTextColor(ContextCompat.getColor(this, if (g.reached) R.color.dash_green else R.color.dash_muted))

        // KPIs
        t.kpiLeiOra.text = s.leiPerOra?.let { lei(it, 0) } ?: "—"
        t.kpiLeiKm.text = s.leiPerKm?.let { lei(it) } ?: "—"
        t.kpiLeiCursa.text = s.leiPerCursa?.let { lei(it, 1) } ?: "—"
        t.kpiCurse.text = "${s.rides}"

        // Timp online: utilizare în vârf
        t.timeOnline.text = "Online ${dur(s.onlineMin)}"
        // Segment widths are passenger and idle minutes, so the bar shows the same proportions as
        // the percentages below.
        t.timeSplit.setSegments(listOf(
            SplitBarView.Seg(s.pasagerMin.toFloat(), ContextCompat.getColor(this, R.color.dash_green)),
            SplitBarView.Seg(s.liberMin.toFloat(), ContextCompat.getColor(this, R.color.dash_slate))   // timp liber
        ))
        t.timePasager.text = "● Cu pasager ${dur(s.pasagerMin)} (${s.utilizare}%)"
        // The idle percentage is 100 minus utilisation, so the two labels always add up to 100.
        t.timeLiber.text = "● Fără curse ${dur(s.liberMin)} (${100 - s.utilizare}%)"

        // Uber vs Bolt
        bindAppSplit(t.appSplit.root, d.uber, d.bolt)
        // Shares truncate: uber 100 and bolt 200 lei give 33% and 66%, which add up to 99.
        val brutApps = d.uber.brut + d.bolt.brut
        t.appShare.setSegments(listOf(
            SplitBarView.Seg(d.uber.brut.toFloat(), ContextCompat.getColor(this, R.color.uber_chip)),
            SplitBarView.Seg(d.bolt.brut.toFloat(), ContextCompat.getColor(this, R.color.bolt_chip))))
        // With no earnings from either app, both labels show 0% and the division is skipped.
        if (brutApps > 0) {
            t.sharePctUber.text = "Uber ${(d.uber.brut * 100 / brutApps).toInt()}%"
            t.sharePctBolt.text = "Bolt ${(100 * d.bolt.brut / brutApps).toInt()}%"
        } else { t.sharePctUber.text = "Uber 0%"; t.sharePctBolt.text = "Bolt 0%" }

        // Acceptare
        s.acceptRate?.let {
            // Thresholds: 70 and above is green, 40 to 69 amber, below 40 red; a null rate shows
            // "puține date" instead.
            t.acceptRate.text = "$it%"
            t.acceptRate.setTextColor(ContextCompat.getColor(this,
                when { it >= 70 -> R.color.dash_green; it >= 40 -> R.color.dash_amber; else -> R.color.dash_red }))
        } ?: run {
            t.acceptRate.text = "puține date"
            t.acceptRate.setTextColor(ContextCompat.getColor(this, R.color.dash_muted))
        }
        t.acceptCount.text = "${s.rides} din ${s.offers} oferte"
        t.acceptPerApp.text = "Uber ${d.uber.accepts}/${d.uber.offers} · Bolt ${d.bolt.accepts}/${d.bolt.offers}"

        // Ultimele curse
        t.rideLog.removeAllViews()
        // The ride list is cleared and rebuilt from scratch on every refresh; the empty label
        // shows only when there are no recent rows.
        t.rideLogEmpty.isVisible = d.recent.isEmpty()
        // The time is formatted in the device's default time zone; Locale.US only fixes the digit
        // style.
        val fmt = SimpleDateFormat("HH:mm", Locale.US)
        for (r in d.recent) {
            val row = LayoutInflater.from(this).inflate(R.layout.row_ride, t.rideLog, false)
            row.findViewById<TextView>(R.id.rideTime).text = fmt.format(Date(r.ts))
            val app = row.findViewById<TextView>(R.id.rideApp)
            // Any source other than exactly "uber" is labelled BOLT.
            if (r.source == "uber") { app.text = "UBER"; app.setTextColor(ContextCompat.getColor(this, R.color.uber_chip)) }
            else { app.text = "BOLT"; app.setTextColor(ContextCompat.getColor(this, R.color.bolt_chip)) }
            row.findViewById<TextView>(R.id.rideFare).text = "${lei(r.fare)} lei"
            // A lei/km value of zero or below leaves the field blank.
            row.findViewById<TextView>(R.id.rideLeiKm).text = if (r.leiPerKm > 0) "${lei(r.leiPerKm, 1)} lei/km" else ""
            val v = row.findViewById<TextView>(R.id.rideVerdict)
            // Unknown verdicts hide the label; each row is freshly inflated, so hiding one does
            // not affect the other rows.
            when (r.verdict) {
                "GOOD" -> { v.text = "BUNĂ"; v.setTextColor(ContextCompat.getColor(this, R.color.dash_green)) }
                "OK" -> { v.text = "OK"; v.setTextColor(ContextCompat.getColor(this, R.color.dash_amber)) }
                "BAD" -> { v.text = "SLABĂ"; v.setTextColor(ContextCompat.getColor(this, R.color.dash_red)) }
                else -> v.isVisible = false
            }
            t.rideLog.addView(row)
        }
    }

    /**
     * Shared by the today and stats pages; the layout must contain every listed id under root.
     */
    private fun bindAppSplit(root: View, uber: AppSplit, bolt: AppSplit) {
        root.findViewById<TextView>(R.id.uberCurse).text = "Curse  ${uber.rides}"
        root.findViewById<TextView>(R.id.uberLei).text = "Lei  ${lei(uber.brut, 0)}"
        root.findViewById<TextView>(R.id.uberLeiOra).text = "Lei/h  ${uber.leiPerOra?.let { lei(it, 0) } ?: "—"}"
        root.findViewById<TextView>(R.id.uberLeiKm).text = "Lei/km  ${uber.leiPerKm?.let { lei(it) } ?: "—"}"
        root.findViewById<TextView>(R.id.boltCurse).text = "Curse  ${bolt.rides}"
        root.findViewById<TextView>(R.id.boltLei).text = "Lei  ${lei(bolt.brut, 0)}"
        root.findViewById<TextView>(R.id.boltLeiOra).text = "Lei/h  ${bolt.leiPerOra?.let { lei(it, 0) } ?: "—"}"
        root.findViewById<TextView>(R.id.boltLeiKm).text = "Lei/km  ${bolt.leiPerKm?.let { lei(it) } ?: "—"}"
        // Ties in lei/h go to Uber, and a missing lei/h counts as 0. At Uber 40 and Bolt 45 lei/h
        // with both apps earning, Bolt gets the crown; if only one app earned anything, neither
        // gets it.
        val uberWins = (uber.leiPerOra ?: 0.0) >= (bolt.leiPerOra ?: 0.0) && uber.brut > 0
        root.findViewById<TextView>(R.id.colUberTitle).text = if (uberWins && bolt.brut > 0) "Uber 👑" else "Uber"
        root.findViewById<TextView>(R.id.colBoltTitle).text = if (!uberWins && bolt.brut > 0 && uber.brut > 0) "Bolt 👑" else "Bolt"
    }

    /**
     * Uses the selected period's window and the matching previous window for every figure on the
     * stats page.
     */
    private fun renderStats(d: Loaded) {
        val t = b.tabStats
        val s = d.per
        t.statBrut.text = lei(s.brut, 0)

        val delta = DashboardRepository.deltaPct(s.brut, d.perPrev.brut)
        if (delta != null && d.perPrev.brut > 0) {
            t.statDelta.isVisible = true
            val up = delta >= 0
            t.statDelta.text = "${if (up) "▲" else "▼"} ${kotlin.math.abs(delta)}%"
            t.statDelta.setTextColor(ContextCompat.getColor(this, if (up) R.color.dash_green else R.color.dash_red))
            t.statDelta.setBackgroundResource(if (up) R.drawable.bg_dash_pill_green else R.drawable.bg_dash_pill_red)
        } else t.statDelta.isVisible = false

        // The caption names the comparison window the delta above was computed against.
        t.statHonesty.text = when (period) {
            Period.DAY -> "vs ieri (până la aceeași oră)"
            Period.WEEK -> "Luni–azi vs aceeași fereastră săptămâna trecută"
            Period.MONTH -> "vs luna trecută (aceeași fereastră)"
        }
        t.statReconciliation.text = "Net ${lei(s.net, 0)} lei · Carburant ${lei(s.fuel, 0)} lei"

        // The last bar is highlighted, and the reference line is the previous window's brut spread
        // across the bars: 1400 lei over 7 bars draws a line at 200. coerceAtLeast(1) avoids
        // dividing by zero when there are no bars.
        t.barChart.setData(d.bars, d.bars.size - 1,
            refValue = if (d.perPrev.brut > 0) (d.perPrev.brut / d.bars.size.coerceAtLeast(1)).toFloat() else null,
            refText = if (d.perPrev.brut > 0) "medie preced." else null)

        t.statKpi1.text = "Lei/oră online  ${s.leiPerOra?.let { lei(it, 0) } ?: "—"}"
        t.statKpi2.text = "Lei/km  ${s.leiPerKm?.let { lei(it) } ?: "—"}"
        t.statKpi3.text = "Lei/cursă  ${s.leiPerCursa?.let { lei(it, 1) } ?: "—"}"
        t.statKpi4.text = "Curse  ${s.rides} · Km  ${lei(s.km, 0)}"
        t.statKpi5.text = "Online  ${dur(s.onlineMin)} · Acceptare  ${s.acceptRate?.let { "$it%" } ?: "—"}"

        // Best / worst pe zi (luna/săptămâna)
        if (period != Period.DAY) {
            // Only bars with earnings count, and at least two are needed, which is what makes the
            // !! below hold. When all counted bars have equal totals, best and worst resolve to
            // the same index and the worst line is hidden.
            val nz = d.bars.withIndex().filter { it.value.bolt + it.value.uber > 0f }
            if (nz.size >= 2) {
                val best = nz.maxByOrNull { it.value.bolt + it.value.uber }!!
                val worst = nz.minByOrNull { it.value.bolt + it.value.uber }!!
                t.statBest.isVisible = true
                t.statBest.text = "▲ Cea mai bună — ${best.value.label} · ${lei((best.value.bolt + best.value.uber).toDouble(), 0)} lei"
                if (worst.index != best.index) { t.statWorst.isVisible = true
                    t.statWorst.text = "▼ Cea mai slabă — ${worst.value.label} · ${lei((worst.value.bolt + worst.value.uber).toDouble(), 0)} lei"
                } else t.statWorst.isVisible = false
            } else { t.statBest.isVisible = false; t.statWorst.isVisible = false }
        } else { t.statBest.isVisible = false; t.statWorst.isVisible = false }

        // Uber vs Bolt — aceeași verdictă pe orizontul selectat
        bindAppSplit(t.statAppSplit.root, d.perUber, d.perBolt)
    }

    /**
     * The result is stored before any early return, so heatmap taps can reuse it even while the
     * page shows the locked state.
     */
    private fun renderCerere(d: DashboardRepository.Demand) {
        lastDemand = d
        val t = b.tabCerere
        t.demandSubtitle.text = "Bazat pe istoricul tău: ${d.totalOffers} oferte în ${d.distinctDays} zile"

        // While locked, only the empty card shows, with the progress capped at 50: 37 offers show
        // 37, and 80 offers show 50.
        if (!d.unlocked) {
            t.demandEmpty.isVisible = true
            t.cardTopOre.isVisible = false
            t.cardHeatmap.isVisible = false
            t.cardAziStrip.isVisible = false
            t.demandEmptyText.text =
                "Harta cererii se activează după ~50 de oferte văzute. Ai ${d.totalOffers} până acum — condu normal, restul vine de la sine."
            t.demandProgress.progress = d.totalOffers.coerceAtMost(50)
            return
        }
        t.demandEmpty.isVisible = false
        t.cardTopOre.isVisible = true
        t.cardHeatmap.isVisible = true
        t.cardAziStrip.isVisible = true

        // The list is rebuilt on each render, and the first entry is coloured gold.
        t.topOreList.removeAllViews()
        d.top.forEachIndexed { i, w ->
            val tv = TextView(this).apply {
                textSize = 14f
                typeface = ResourcesCompat.getFont(context, R.font.inter_semibold)
                setTextColor(ContextCompat.getColor(context, if (i == 0) R.color.dash_gold else R.color.dash_text))
                // setPadding takes pixels, so the 24 spacing is not scaled by screen density.
                setPadding(0, 24, 0, 0)
                text = "${i + 1}.  ${w.label}   ·   scor ${w.score} · ${lei(w.leiKm, 1)} lei/km · ${lei(w.offersPerHour, 1)} oferte/h"
            }
            t.topOreList.addView(tv)
        }

        // coloana 0 = luni; rândurile încep la ora 4
        val cal = Calendar.getInstance()
        // Calendar numbers Sunday 1 and Monday 2, so this maps Monday to 0 and Sunday to (1 − 2 +
        // 7) % 7 = 6.
        val col = ((cal.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY) + 7) % 7
        // Rows are offset from DAY_START_HOUR and wrap at midnight; if that constant is 4, as the
        // comment above says, 02:00 becomes row (2 − 4 + 24) % 24 = 22.
        val ridx = ((cal.get(Calendar.HOUR_OF_DAY) - EventsDb.DAY_START_HOUR + 24) % 24)
        t.heatmap.setGrid(d.cells, col, ridx)
        // The strip shows only today's column, with the current hour's row marked.
        t.todayStrip.setStrip(d.cells[col], ridx)
        // The pair holds the start hour first and the score second.
        d.nextGoodHour?.let {
            t.nextWindow.isVisible = true
            t.nextWindow.text = "Următoarea ta fereastră bună: ${it.first}:00 (scor ${it.second})"
        } ?: run { t.nextWindow.isVisible = false }
    }

    /**
     * Uses the same row conversion as renderCerere; with no stored demand, or no detail for the
     * cell, the tap does nothing.
     */
    private fun showCellDetail(col: Int, hour: Int) {
        val d = lastDemand ?: return
        val ridx = (hour - EventsDb.DAY_START_HOUR + 24) % 24
        val det = d.detail[col][ridx] ?: return
        // The name array starts on Monday to match column 0.
        val zi = arrayOf("Luni", "Marți", "Miercuri", "Joi", "Vineri", "Sâmbătă", "Duminică")[col]
        b.tabCerere.heatDetail.isVisible = true
        // The end hour wraps, so a tap on 23 shows 23–0.
        b.tabCerere.heatDetail.text =
            "$zi ${hour}–${(hour + 1) % 24} · ${det.offers} oferte văzute · ${lei(det.avgLeiKm, 1)} lei/km mediu · " +
            "tarif mediu ${lei(det.avgFare, 0)} lei · ${dur(det.onlineMin)} online"
    }

    /**
     * The preset buttons only fill the input; nothing is stored until the save button is tapped.
     */
    private fun showGoalSheet() {
        val sheet = BottomSheetDialog(this)
        val s = SheetGoalBinding.inflate(layoutInflater)
        sheet.setContentView(s.root)
        val current = ServiceLocator.settings.current().dailyGoalLei
        // The current goal is shown truncated to whole lei.
        s.goalInput.setText(current.toInt().toString())
        listOf(s.goal400 to 400, s.goal500 to 500, s.goal600 to 600).forEach { (btn, v) ->
            btn.setOnClickListener { s.goalInput.setText(v.toString()) }
        }
        s.goalSave.setOnClickListener {
            // Text that does not parse falls back to 500, and the value is then clamped: "20"
            // saves 50, "7000" saves 5000.
            val v = s.goalInput.text.toString().toDoubleOrNull() ?: 500.0
            ServiceLocator.settings.saveDailyGoal(v.coerceIn(50.0, 5000.0))
            // refresh() runs after saving so the goal ring recomputes against the new target.
            sheet.dismiss(); refresh()
        }
        sheet.show()
    }

    // ── helpers formatare ────────────────────────────────────────────────
    /** lei formatat ro-RO: 316,40 / 1 240 */
    private fun lei(v: Double, dec: Int = 2): String =
        String.format(Locale.US, "%,.${dec}f", v).replace(",", "\u2009").replace(".", ",")

    /**
     * Fractions of a minute are dropped: 59.9 gives "59m", and 125.7 gives "2h 05m" with the
     * minutes zero-padded.
     */
    private fun dur(min: Double): String {
        val m = min.toInt()
        return if (m < 60) "${m}m" else "${m / 60}h ${(m % 60).toString().padStart(2, '0')}m"
    }
    /**
     * Verifică, fără să blocheze UI-ul, dacă există o versiune nouă și o anunță
     * într-un dialog. Dacă update-ul e forțat, dialogul nu poate fi închis.
     */
    private fun checkForUpdate() {
        // A null result or no available update shows nothing; the finishing and destroyed checks
        // stop a dialog from being shown on a window that is going away.
        lifecycleScope.launch {
            val result = UpdateChecker.check() ?: return@launch
            if (!result.updateAvailable || isFinishing || isDestroyed) return@launch
            val msg = buildString {
                append("E disponibilă o versiune nouă")
                if (result.latestName.isNotBlank()) append(" (${result.latestName})")
                append(".")
                if (result.notes.isNotBlank()) append("\n\n").append(result.notes)
                append("\n\nActualizează ca să ai cele mai noi corecții și funcții.")
            }
            // A forced update makes the dialog non-cancelable and drops the "later" button below,
            // leaving only download.
            val dialog = AlertDialog.Builder(this@DashboardActivity)
                .setTitle("Actualizare disponibilă")
                .setMessage(msg)
                .setCancelable(!result.forced)
                .setPositiveButton("Descarcă acum") { _, _ ->
                    // deschide URL-ul update-ului
                    runCatching {
                        // Any exception thrown by startActivity, such as when no app can open the
                        // link, is discarded by runCatching.
                        startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse(result.url)))
                    }
                }
            if (!result.forced) dialog.setNegativeButton("Mai târziu", null)
            dialog.show()
        }
    }
}
