/*
 * Tests the settings screen and the setup wizard under Robolectric. Typed fields are saved into
 * ServiceLocator.settings. Permission chips and the wizard react to what TestSupport.grantCapture
 * grants. The test-card button publishes an evaluation only once both overlay and accessibility
 * are granted. The wizard is driven by pausing and resuming it, as returning from a system
 * settings screen would do.
 */
package com.jalsarex.ui

import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import com.google.android.material.materialswitch.MaterialSwitch
import com.jalsarex.R
import com.jalsarex.TestSupport
import com.jalsarex.core.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() { TestSupport.freshApp() }

    @Test
    fun savingSettingsStoresWhatWasTyped() {
        // Set before the activity opens; the saved settings are expected to carry this URL
        // unchanged.
        TestSupport.setRoutingUrl("http://127.0.0.1:9999")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A comma decimal is accepted: 3,2 is stored as 3.2.
        a.findViewById<TextView>(R.id.etThreshold).text = "3,2"
        a.findViewById<TextView>(R.id.etConsumption).text = "245"
        a.findViewById<TextView>(R.id.etFuelPrice).text = ""
        a.findViewById<TextView>(R.id.etMinFare).text = "12"
        // Only the uber switch is changed, so bolt monitoring stays on.
        a.findViewById<MaterialSwitch>(R.id.switchUber).isChecked = false
        a.findViewById<TextView>(R.id.btnSaveSettings).performClick()

        val s = ServiceLocator.settings.current()
        assertEquals(3.2, s.thresholdLeiPerKm, 1e-9)
        assertEquals(24.5, s.consumptionPer100, 1e-9)   // "245" read back as the repository corrects it
        assertEquals(7.5, s.fuelPricePerL, 1e-9)        // empty: the stored value stays
        assertEquals(12.0, s.minFare, 1e-9)
        assertTrue(s.monitorBolt)
        assertFalse(s.monitorUber)
        assertEquals("http://127.0.0.1:9999", s.routingUrl)
        // The field shows the corrected value after saving, written with a dot.
        assertEquals("24.5", a.findViewById<TextView>(R.id.etConsumption).text.toString())
        assertTrue(a.findViewById<TextView>(R.id.statusText).text.startsWith("Salvat"))
    }

    @Test
    fun chipsAndWizardFollowThePermissions() {
        TestSupport.grantCapture(overlay = false, accessibility = false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("✕ Overlay", main.get().findViewById<TextView>(R.id.chipOverlay).text.toString())
        main.get().findViewById<TextView>(R.id.btnEnableAll).performClick()
        assertEquals(SetupActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)

        // Each resume moves the wizard to the next missing permission, overlay first and then
        // accessibility, and the wizard finishes once both are granted.
        val wizard = Robolectric.buildActivity(SetupActivity::class.java).setup()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(wizard.get()).nextStartedActivity.action)
        TestSupport.grantCapture(overlay = true, accessibility = false)
        wizard.pause().resume()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(wizard.get()).nextStartedActivity.action)
        assertFalse(wizard.get().isFinishing)
        TestSupport.grantCapture()
        wizard.pause().resume()
        assertTrue(wizard.get().isFinishing)

        main.pause().resume()
        assertEquals("✓ Overlay", main.get().findViewById<TextView>(R.id.chipOverlay).text.toString())
        assertEquals("✓ Accesibilitate", main.get().findViewById<TextView>(R.id.chipAccessibility).text.toString())
    }

    @Test
    fun wizardEndsWhenAStepIsStillRefused() {
        TestSupport.grantCapture(overlay = false, accessibility = false)
        // Resuming with the overlay still refused finishes the wizard instead of asking again.
        val wizard = Robolectric.buildActivity(SetupActivity::class.java).setup()
        wizard.pause().resume()
        assertTrue(wizard.get().isFinishing)
    }

    @Test
    fun testCardIsPublishedOnlyWithBothPermissions() {
        TestSupport.grantCapture(overlay = true, accessibility = false)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With the overlay but no accessibility, the click warns with a toast, opens accessibility
        // settings and publishes nothing.
        a.findViewById<TextView>(R.id.btnTestOverlay).performClick()
        assertEquals("Întâi activează Accessibility — serviciul desenează cardul.", ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).nextStartedActivity.action)
        assertNull(ServiceLocator.lastEvaluation.value)

        TestSupport.grantCapture()
        a.findViewById<TextView>(R.id.btnTestOverlay).performClick()
        // With both permissions granted, a demo card for bolt is published: fare 24 and 7.5 km in
        // total.
        val e = ServiceLocator.evaluations.value.getValue("bolt")
        assertEquals(24.0, e.fare, 1e-9)
        assertEquals(7.5, e.totalKm, 1e-9)

        // The demo extra that the licence screen hands on names the card's source app.
        val demo = Intent(a, MainActivity::class.java).putExtra("demo", "uber")
        Robolectric.buildActivity(MainActivity::class.java, demo).setup()
        assertEquals("uber", ServiceLocator.lastEvaluation.value!!.sourceApp)
    }
}
