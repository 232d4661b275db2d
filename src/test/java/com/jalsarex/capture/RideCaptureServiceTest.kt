/*
 * Drives RideCaptureService's companion entry points under Robolectric. handleOffers turns parsed
 * card lines into evaluations published on ServiceLocator.evaluations, the connected service draws
 * an overlay card through its WindowManager, a routing lookup replaces the figures shown on the
 * card, and acceptClicked writes an accept to EventsDb. Each case starts from TestSupport.freshApp
 * with a blank routing URL; without a URL, offers are evaluated within the same call. The card
 * view is added and removed asynchronously, so checks on it poll with TestSupport.settle.
 */
package com.jalsarex.capture

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import com.jalsarex.R
import com.jalsarex.TestSupport
import com.jalsarex.calc.Verdict
import com.jalsarex.core.ServiceLocator
import com.jalsarex.stats.EventsDb
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class RideCaptureServiceTest {
    private lateinit var app: Context
    private val bolt = BoltDriverParser()
    /**
     * Bolt card text in screen order: fare, pickup leg, trip leg, two addresses and the accept
     * button. Only the fare changes between cases.
     */
    private fun boltCard(fare: String) = listOf(
        "$fare lei", "3 min • 0.9 km", "12 min • 5.2 km", "Strada Mare 5", "Bulevardul Unirii 1", "Acceptă")

    @Before
    fun setUp() {
        app = TestSupport.freshApp()
        TestSupport.setRoutingUrl("")
    }

    private fun connectedService(): RideCaptureService {
        val s = Robolectric.buildService(RideCaptureService::class.java).create().get()
        // onServiceConnected is protected on AccessibilityService, so it is invoked by reflection.
        // After that call, isConnected() reports true.
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(s)
        return s
    }

    /**
     * Returns the views the service has added to its WindowManager, as recorded by Robolectric's
     * shadow. The offer card is the only view these cases expect.
     */
    private fun cardViews(s: RideCaptureService): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(s.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views

    @Test
    fun boltOfferIsEvaluatedAndShownOverTheApp() {
        val s = connectedService()
        assertTrue(RideCaptureService.isConnected())
        RideCaptureService.handleOffers(app, bolt, boltCard("15,40"))
        val e = ServiceLocator.evaluations.value.getValue("bolt")
        assertEquals(15.4, e.fare, 1e-9)
        // Total distance is the 0.9 km pickup plus the 5.2 km trip = 6.1 km.
        assertEquals(6.1, e.totalKm, 1e-9)
        assertEquals(Verdict.GOOD, e.verdict)
        TestSupport.settle { cardViews(s).isNotEmpty() }
        val card = cardViews(s).single()
        fun text(id: Int) = card.findViewById<TextView>(id).text.toString()
        assertEquals("Bolt", text(R.id.tvSource))
        assertEquals("BUNĂ", text(R.id.tvVerdict))
        assertEquals("15,40 RON", text(R.id.tvFare))
        // 15.40 / 6.1 ≈ 2.52, and figures on the card use a decimal comma.
        assertEquals("2,52 lei/km", text(R.id.tvLeiPerKm))
        // 15 min is the 3-minute pickup plus the 12-minute trip.
        assertEquals("6,1 km · 15 min", text(R.id.tvDistDur))
        // With a single offer, the "best of" line stays hidden.
        assertEquals(View.GONE, card.findViewById<View>(R.id.tvBest).visibility)

        // The same card again only keeps it alive; an in-ride screen publishes nothing.
        val shown = ServiceLocator.evaluations.value
        RideCaptureService.handleOffers(app, bolt, boltCard("15,40"))
        // assertSame shows the map instance is unchanged, so nothing was published again.
        assertSame(shown, ServiceLocator.evaluations.value)
        RideCaptureService.handleOffers(app, bolt, listOf("19,90 lei", "3 min • 0.9 km", "Anulează cursa"))
        assertSame(shown, ServiceLocator.evaluations.value)

        // Closing the card clears its evaluation at once. The view itself goes away later, which
        // is why the next line waits with settle.
        card.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(ServiceLocator.evaluations.value.isEmpty())
        TestSupport.settle { cardViews(s).isEmpty() }
        s.onDestroy()
        assertFalse(RideCaptureService.isConnected())
    }

    @Test
    fun bestOfTwoUberOffersIsShown() {
        val s = connectedService()
        // Two Uber cards arrive in one screen's text, each starting at "UberX".
        RideCaptureService.handleOffers(app, UberDriverParser(), listOf(
            "UberX", "RON 14,00", "4 min (1.0 km) away", "Strada Lipscani 10", "20 min (9.0 km) trip", "Calea Victoriei 120",
            "UberX", "RON 30,00", "3 min (0.8 km) away", "Strada Mare 5", "15 min (7.0 km) trip", "Bulevardul Unirii 1", "Accept"))
        val e = ServiceLocator.evaluations.value.getValue("uber")
        // 14 / 10 = 1.4 lei/km fails, while 30 / 7.8 ≈ 3.85 passes, so the 30-lei offer is chosen
        // out of 2.
        assertEquals(30.0, e.fare, 1e-9)
        assertEquals(2, e.offerCount)
        TestSupport.settle { cardViews(s).isNotEmpty() }
        val best = cardViews(s).single().findViewById<TextView>(R.id.tvBest)
        assertEquals(View.VISIBLE, best.visibility)
        assertEquals("Cea mai bună din 2 oferte", best.text.toString())
    }

    @Test
    fun routedFiguresReplaceTheShownOnesOnceTheLookupAnswers() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"ok":true,"km":5.6,"min":25,"deadKm":1.0,"deadMin":4,"source":"test"}"""))
            TestSupport.setRoutingUrl(server.url("/").toString())
            // First sighting: the lookup starts and nothing is shown yet.
            RideCaptureService.handleOffers(app, bolt, boltCard("17,20"))
            assertNull(ServiceLocator.evaluations.value["bolt"])
            // The lookup runs off the calling thread. Each poll offers the same card again, and
            // the evaluation appears once the answer is in.
            TestSupport.settle {
                RideCaptureService.handleOffers(app, bolt, boltCard("17,20"))
                ServiceLocator.evaluations.value["bolt"] != null
            }
            val e = ServiceLocator.evaluations.value.getValue("bolt")
            // Trip minutes come from the route's 25 and pickup km from its deadKm of 1.0. Trip km,
            // however, stays at the card's 5.2 rather than the route's 5.6.
            assertEquals(25.0, e.tripMin, 1e-9)
            assertEquals(1.0, e.pickupKm!!, 1e-9)
            assertEquals(5.2, e.tripKm, 1e-9)
            val path = server.takeRequest().path!!
            // Both addresses are form-encoded into the /route query, followed by a key parameter.
            assertTrue(path, path.startsWith("/route?from=Strada+Mare+5&to=Bulevardul+Unirii+1&key="))
        }
    }

    @Test
    fun unreachableRoutingShowsTheOfferUnrouted() {
        // Port 1 on loopback refuses connections, so the lookup fails.
        TestSupport.setRoutingUrl("http://127.0.0.1:1")
        RideCaptureService.handleOffers(app, bolt, boltCard("18,30"))
        assertNull(ServiceLocator.evaluations.value["bolt"])
        TestSupport.settle {
            RideCaptureService.handleOffers(app, bolt, boltCard("18,30"))
            ServiceLocator.evaluations.value["bolt"] != null
        }
        // After the failed lookup, the card's own 12-minute trip is used.
        assertEquals(12.0, ServiceLocator.evaluations.value.getValue("bolt").tripMin, 1e-9)
    }

    /**
     * Builds a click event from the Bolt driver package, carrying the given label as its text.
     */
    private fun click(label: String) = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED).apply {
        packageName = "ee.mtakso.driver"; text.add(label)
    }

    @Test
    fun acceptClickTagsTheShownOfferOnce() {
        RideCaptureService.handleOffers(app, bolt, boltCard("21,00"))
        // A click on a label other than accept is not counted as an accept.
        assertFalse(RideCaptureService.acceptClicked(bolt, click("Refuză")))
        assertTrue(RideCaptureService.acceptClicked(bolt, click("Acceptă")))
        // A second accept on the same shown offer is not tagged again.
        assertFalse(RideCaptureService.acceptClicked(bolt, click("Acceptă")))
        // The accept row is written on EventsDb's own thread, so the check waits for it to appear.
        TestSupport.settle { EventsDb.recentAccepts(5).isNotEmpty() }
        val row = EventsDb.recentAccepts(5).single()
        assertEquals(21.0, row.fare, 1e-9)
        assertEquals("bolt", row.source)
        assertEquals(1, ServiceLocator.stats.today().count)
    }

    @Test
    fun switchedOffAppIsIgnored() {
        val s = ServiceLocator.settings.current()
        // Saves the settings with monitorBolt switched off and every other value carried over.
        ServiceLocator.settings.save(s.thresholdLeiPerKm, s.consumptionPer100, s.fuelPricePerL, s.minFare,
            monitorBolt = false, monitorUber = true, routingUrl = "")
        RideCaptureService.handleOffers(app, bolt, boltCard("15,40"))
        assertTrue(ServiceLocator.evaluations.value.isEmpty())
        assertFalse(RideCaptureService.capturing(app, bolt))
        // A click from the switched-off app is not treated as an accept either.
        assertFalse(RideCaptureService.acceptClicked(bolt, click("Accept")))
    }
}
