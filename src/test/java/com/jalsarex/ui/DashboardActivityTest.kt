/*
 * Drives the dashboard screen under Robolectric. Each test resets the app through TestSupport and
 * seeds rides, sessions or served version data. It then opens a DashboardActivity controller and
 * reads the rendered texts. Loading finishes after the activity opens, so every check first waits
 * in settle for a condition on the screen before asserting, and reload forces a new load by
 * pausing and resuming. Tests also switch tabs, click cards and buttons, tap the heatmap, and
 * inspect dialogs and started intents. The served version JSON is cleared after each test so no
 * update dialog carries into the next one.
 */
package com.jalsarex.ui

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalsarex.R
import com.jalsarex.TestSupport
import com.jalsarex.TestSupport.ride
import com.jalsarex.TestSupport.settle
import com.jalsarex.calc.ProfitabilityCalculator
import com.jalsarex.capture.RideOffer
import com.jalsarex.capture.ocr.ProjectionPermissionActivity
import com.jalsarex.core.ServiceLocator
import com.jalsarex.stats.EventsDb
import com.jalsarex.ui.dash.HeatmapView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    /**
     * Captured once per test, since JUnit builds a new instance for each test; every seeded
     * timestamp is an offset from it.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() { TestSupport.freshApp() }

    @After
    fun tearDown() = TestSupport.serveVersionJson(null)

    /**
     * Reads a TextView's text as a plain string, so assertions compare the formatted output,
     * decimal comma included.
     */
    private fun ActivityController<DashboardActivity>.text(id: Int) = get().findViewById<TextView>(id).text.toString()

    /** onResume reloads; the rendering lands once the IO work is back on the main thread. */
    private fun ActivityController<DashboardActivity>.reload(until: () -> Boolean) { pause().resume(); settle(done = until) }

    @Test
    fun aziShowsTodaysAcceptedRides() {
        val c = TestSupport.dashboard()
        val settings = ServiceLocator.settings.current()
        // Each offer goes through the real evaluation and is then marked accepted. The 5 ms pause
        // keeps the two timestamps apart, which fixes the order of the ride log with uber on top.
        for ((source, fare) in listOf("bolt" to 30.0, "uber" to 20.0)) {
            ServiceLocator.publishEvaluation(ProfitabilityCalculator.evaluate(
                RideOffer(source, fare, "RON", shownDistanceKm = 10.0, shownDurationMin = 20.0,
                    pickupDistanceKm = 2.0, pickupDurationMin = 5.0), settings))
            assertTrue(ServiceLocator.markAccepted(source))
            Thread.sleep(5)
        }
        ride(now - 86_400_000L - 60_000L, "bolt", 40.0)     // yesterday, before the same hour
        // A one-hour session ending now gives the online line and the base for the passenger
        // share.
        TestSupport.session(now - 3_600_000L, now)
        // Written out before the reload so the load sees the seeded rows.
        TestSupport.flushDb()
        // Net: 50 lei less fuel for 24 km at 0.525 lei/km.
        c.reload { c.text(R.id.heroNet) == "37,40" }
        // Today's gross of 50 lei is compared with the 40 lei earned yesterday before this hour:
        // (50 − 40) / 40 = 25%, shown with an up arrow.
        assertEquals("▲ 25% vs. ieri (aceeași oră)", c.text(R.id.heroDelta))
        // 50 of the 500 goal is 10%, which fits the gross total; the net 37,40 would give about
        // 7%.
        assertEquals("10%", c.text(R.id.goalPct))
        assertEquals("din 500", c.text(R.id.goalTargetLabel))
        // Only today's two rides count; yesterday's 40 lei ride is outside the day window.
        assertEquals("2", c.text(R.id.kpiCurse))
        assertEquals("Online 1h 00m", c.text(R.id.timeOnline))
        // 50 minutes matches two rides of 20 shown minutes plus 5 pickup minutes each; 50 of 60
        // online minutes rounds to 83%.
        assertEquals("● Cu pasager 50m (83%)", c.text(R.id.timePasager))
        // Shares of today's 50 lei: uber's 20 is 40% and bolt's 30 is 60%.
        assertEquals("Uber 40%", c.text(R.id.sharePctUber))
        assertEquals("Bolt 60%", c.text(R.id.sharePctBolt))
        assertEquals("puține date", c.text(R.id.acceptRate))      // under 5 offers
        assertEquals("2 din 2 oferte", c.text(R.id.acceptCount))
        val log = c.get().findViewById<android.widget.LinearLayout>(R.id.rideLog)
        // Yesterday's ride stays out of today's log, and the uber ride, marked last, comes first.
        assertEquals(2, log.childCount)
        assertEquals("UBER", log.getChildAt(0).findViewById<TextView>(R.id.rideApp).text.toString())
        assertEquals("20,00 lei", log.getChildAt(0).findViewById<TextView>(R.id.rideFare).text.toString())
        assertEquals("BOLT", log.getChildAt(1).findViewById<TextView>(R.id.rideApp).text.toString())
    }

    @Test
    fun statisticiPeriodToggleChangesTheWindow() {
        val c = TestSupport.dashboard()
        // Three rides: one a minute ago (bolt, 30), one a day ago (uber, 20) and one forty days
        // ago (bolt, 70). Each period therefore catches a different subset.
        val rides = listOf(now - 60_000L to 30.0, now - 86_400_000L to 20.0, now - 40 * 86_400_000L to 70.0)
        rides.forEach { (ts, fare) -> ride(ts, if (fare == 20.0) "uber" else "bolt", fare) }
        // Expected gross for a window is the fares at or after its start, summed and written as a
        // whole number; today gives 30.
        fun since(from: Long) = rides.filter { it.first >= from }.sumOf { it.second }.toInt().toString()
        c.reload { c.text(R.id.statBrut) == since(EventsDb.dayStart(now)) }
        // The best and worst day line is hidden while the day period is selected.
        assertFalse(c.get().findViewById<View>(R.id.statBest).isShown)

        c.get().findViewById<View>(R.id.btnSapt).performClick()
        settle { c.text(R.id.statBrut) == since(EventsDb.weekStart(now)) }
        assertEquals("Luni–azi vs aceeași fereastră săptămâna trecută", c.text(R.id.statHonesty))
        // The week's bars are the last seven days: today and yesterday earned.
        assertTrue(c.text(R.id.statBest), c.text(R.id.statBest).endsWith(" · 30 lei"))
        assertTrue(c.text(R.id.statWorst), c.text(R.id.statWorst).endsWith(" · 20 lei"))
        // Yesterday belongs to the week only if the week did not start in between, as it does on a
        // Monday after 04:00; in that case the uber lei read 0.
        val uberInWeek = if (now - 86_400_000L >= EventsDb.weekStart(now)) "20" else "0"
        assertEquals("Lei  $uberInWeek", c.get().findViewById<View>(R.id.statAppSplit)
            .findViewById<TextView>(R.id.uberLei).text.toString())

        c.get().findViewById<View>(R.id.btnLuna).performClick()
        settle { c.text(R.id.statHonesty) == "vs luna trecută (aceeași fereastră)" }
        // The forty-day-old ride is before any month start, so the month gross is 30 or 50,
        // depending on whether yesterday is still in this month.
        assertEquals(since(EventsDb.monthStart(now)), c.text(R.id.statBrut))
    }

    /**
     * Turns a heatmap column and row into the centre of that cell, using the layout these dp
     * constants assume. That layout is a 26 dp left gutter, seven columns sharing the rest with
     * six 2 dp gaps, a 16 dp top band, and 11 dp rows with 2 dp gaps. The extra 5 dp lands inside
     * the row, and a down and an up at the same point make the tap.
     */
    private fun tapCell(map: HeatmapView, col: Int, row: Int) {
        val dp = map.resources.displayMetrics.density
        val cellW = (map.width - 26 * dp - 6 * 2 * dp) / 7f
        val x = 26 * dp + col * (cellW + 2 * dp) + cellW / 2
        val y = 16 * dp + row * (11 * dp + 2 * dp) + 5 * dp
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun cerereIsLockedUnderFiftyOffers() {
        val c = TestSupport.dashboard()
        // Three refused offers, far below the fifty needed, so the demand tab shows its empty
        // state with the count.
        repeat(3) { ride(now - it * 60_000L, "bolt", 15.0, accepted = false) }
        c.get().findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_cerere
        settle { c.text(R.id.demandSubtitle).contains("3 oferte") }
        assertTrue(c.get().findViewById<View>(R.id.demandEmpty).isShown)
        assertTrue(c.text(R.id.demandEmptyText).contains("Ai 3 până acum"))
        assertFalse(c.get().findViewById<View>(R.id.cardHeatmap).isShown)
    }

    @Test
    fun demoHistoryUnlocksTheHeatmapAndACellShowsItsDetail() {
        // Keeps whatever history the fresh app holds instead of wiping it; the test expects that
        // history to unlock the demand tab.
        val c = TestSupport.dashboard(wipe = false)
        c.get().findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.nav_cerere
        settle { c.get().findViewById<View>(R.id.cardHeatmap).isShown }
        assertFalse(c.get().findViewById<View>(R.id.demandEmpty).isShown)
        assertTrue(c.get().findViewById<android.view.ViewGroup>(R.id.topOreList).childCount > 0)
        val map = c.get().findViewById<HeatmapView>(R.id.heatmap)
        // tapCell divides by the view width, so the heatmap must be laid out first.
        settle { map.width > 0 }
        tapCell(map, col = 0, row = 6)      // Monday, 10:00 (row 0 is 04:00): a demo shift hour
        val detail = c.text(R.id.heatDetail)
        assertTrue(detail, detail.startsWith("Luni 10–11 · ") && detail.contains(" oferte văzute · "))
    }

    @Test
    fun goalSheetStoresTheClampedGoalAndTheRingUsesIt() {
        val c = TestSupport.dashboard()
        c.get().findViewById<View>(R.id.cardHero).performClick()
        // The hero card opens a sheet prefilled with the current goal; the 600 chip only fills the
        // input, and save is what stores it.
        val sheet = ShadowDialog.getLatestDialog()
        val input = sheet.findViewById<TextView>(R.id.goalInput)
        assertEquals("500", input.text.toString())
        sheet.findViewById<View>(R.id.goal600).performClick()
        assertEquals("600", input.text.toString())
        sheet.findViewById<View>(R.id.goalSave).performClick()
        assertEquals(600.0, ServiceLocator.settings.current().dailyGoalLei, 0.0)
        settle { c.text(R.id.goalTargetLabel) == "din 600" }

        c.get().findViewById<View>(R.id.cardHero).performClick()
        val again = ShadowDialog.getLatestDialog()
        // A goal of 20 is stored as 50, so values below 50 are raised to that floor.
        again.findViewById<TextView>(R.id.goalInput).text = "20"
        again.findViewById<View>(R.id.goalSave).performClick()
        assertEquals(50.0, ServiceLocator.settings.current().dailyGoalLei, 0.0)
    }

    @Test
    fun bottomNavigationSwitchesAndRemembersTabs() {
        val c = TestSupport.dashboard()
        val nav = c.get().findViewById<BottomNavigationView>(R.id.bottomNav)
        // The stats tab is child 1 of the flipper.
        nav.selectedItemId = R.id.nav_stats
        assertEquals(1, c.get().findViewById<ViewFlipper>(R.id.flipper).displayedChild)
        // Settings opens another activity instead of a tab, so the flipper stays on stats. A new
        // dashboard also opens on stats, so the chosen tab outlives the activity.
        nav.selectedItemId = R.id.nav_setari
        assertEquals(MainActivity::class.java.name, shadowOf(c.get()).nextStartedActivity.component!!.className)
        assertEquals(1, c.get().findViewById<ViewFlipper>(R.id.flipper).displayedChild)
        val reopened = TestSupport.dashboard()
        assertEquals(1, reopened.get().findViewById<ViewFlipper>(R.id.flipper).displayedChild)
    }

    @Test
    fun buttonsReachCaptureSettingsAndOcr() {
        // With neither permission granted, the setup hint shows and the overlay test button leads
        // to the overlay permission screen.
        TestSupport.grantCapture(overlay = false, accessibility = false)
        val c = TestSupport.dashboard()
        val a = c.get()
        assertTrue(a.findViewById<View>(R.id.setupHint).isShown)
        a.findViewById<View>(R.id.setupHint).performClick()
        assertEquals(SetupActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.btnOcrToggle).performClick()
        // The OCR toggle starts its activity through the application, so the intent is read from
        // the application's shadow.
        assertEquals(ProjectionPermissionActivity::class.java.name,
            shadowOf(a.application).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.btnTestOverlay).performClick()
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).nextStartedActivity.action)
        // No evaluation is published while the overlay permission is missing.
        assertNull(ServiceLocator.lastEvaluation.value)
        settle { c.text(R.id.liveLabel) == "Offline" }     // rendered once the IO load is back
    }

    @Test
    fun liveLabelFollowsTheCaptureService() {
        val c = TestSupport.dashboard()
        // onServiceConnected is protected in AccessibilityService, so reflection calls it to bring
        // the service up. Destroying the service must turn the label back to Offline.
        val service = org.robolectric.Robolectric.buildService(com.jalsarex.capture.RideCaptureService::class.java).create().get()
        android.accessibilityservice.AccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
            .apply { isAccessible = true }.invoke(service)
        c.reload { c.text(R.id.liveLabel) == "Live" }
        service.onDestroy()
        c.reload { c.text(R.id.liveLabel) == "Offline" }
    }

    @Test
    fun forcedUpdateCantBeDismissed() {
        // minCode 18 forces the update and minCode 10 later does not, with latestCode 20 above
        // both. The test therefore relies on the installed version code being at least 10 and
        // below 18.
        TestSupport.serveVersionJson("""{"latestCode":20,"latestName":"0.3.0","minCode":18,"url":"https://appsite.example/a.apk","notes":"Corecturi"}""")
        TestSupport.dashboard()
        settle { ShadowDialog.getLatestDialog() is AlertDialog }
        val forced = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(shadowOf(forced).isCancelable)
        // A forced dialog either has no negative button or keeps it hidden.
        assertNull(forced.getButton(DialogInterface.BUTTON_NEGATIVE)?.takeIf { it.isShown })

        TestSupport.serveVersionJson("""{"latestCode":20,"minCode":10}""")
        TestSupport.dashboard()
        // Waits for a new dialog, since the forced one from the first dashboard stays the latest
        // until then.
        settle { ShadowDialog.getLatestDialog() !== forced }
        val later = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(shadowOf(later).isCancelable)
        assertEquals("Mai târziu", later.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
    }
}
