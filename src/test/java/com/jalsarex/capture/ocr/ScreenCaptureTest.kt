/*
 * Covers the screen-capture path. ProjectionPermissionActivity asks for MediaProjection consent
 * and starts ScreenCaptureService with the result code and data intent only on RESULT_OK. The
 * service reports isRunning between create and destroy. handleLines evaluates OCR text lines as an
 * Uber offer. setUp blanks the routing URL before touching the lazy app, which runs freshApp once
 * per case.
 */
package com.jalsarex.capture.ocr

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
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

@RunWith(RobolectricTestRunner::class)
class ScreenCaptureTest {
    private val app by lazy { TestSupport.freshApp() }

    @Before
    fun setUp() { TestSupport.setRoutingUrl(""); app }

    /**
     * Runs one full consent round. start() launches the activity, which opens the system capture
     * intent for a result. The given result code then comes back with a data intent carrying token
     * 1, so the token can be traced into the service intent. The activity finishes in either case.
     */
    private fun consent(result: Int): ProjectionPermissionActivity {
        ProjectionPermissionActivity.start(app)
        val open = shadowOf(app).nextStartedActivity
        assertEquals(ProjectionPermissionActivity::class.java.name, open.component!!.className)
        val a = Robolectric.buildActivity(ProjectionPermissionActivity::class.java, open).setup().get()
        val ask = shadowOf(a).nextStartedActivityForResult
        val mpm = app.getSystemService(MediaProjectionManager::class.java)
        assertEquals(mpm.createScreenCaptureIntent().component, ask.intent.component)
        shadowOf(a).receiveResult(ask.intent, result, Intent().putExtra("token", 1))
        assertTrue(a.isFinishing)
        return a
    }

    @Test
    fun consentStartsTheCaptureAndRefusalDoesNot() {
        consent(Activity.RESULT_CANCELED)
        // A cancelled consent starts no service.
        assertNull(shadowOf(app).nextStartedService)
        consent(Activity.RESULT_OK)
        val started = shadowOf(app).nextStartedService
        assertEquals(ScreenCaptureService::class.java.name, started.component!!.className)
        assertEquals(Activity.RESULT_OK, started.getIntExtra(ScreenCaptureService.EXTRA_RESULT_CODE, 0))
        // The data intent the service receives carries the token from the consent result.
        assertEquals(1, started.getParcelableExtra<Intent>(ScreenCaptureService.EXTRA_DATA)!!.getIntExtra("token", 0))

        // Creating the service marks it running. stop() shows up as a stopService call, and
        // isRunning turns false only after destroy.
        val service = Robolectric.buildService(ScreenCaptureService::class.java).create()
        assertTrue(ScreenCaptureService.isRunning())
        ScreenCaptureService.stop(app)
        assertEquals(ScreenCaptureService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertFalse(ScreenCaptureService.isRunning())
    }

    @Test
    fun ocrLinesOfAnUberOfferAreEvaluated() {
        ScreenCaptureService.handleLines(app, listOf(
            "UberX", "RON 2O,5O", "4 min (1.1 km) away", "Strada Lipscani 10", "l2 min (6.4 km) trip", "Calea Victoriei 120"))
        val e = ServiceLocator.evaluations.value.getValue("uber")
        assertEquals(20.5, e.fare, 1e-9)
        assertEquals(12.0, e.tripMin, 1e-9)
        // Total distance is the 1.1 km pickup plus the 6.4 km trip = 7.5 km.
        assertEquals(7.5, e.totalKm, 1e-9)
    }
}
