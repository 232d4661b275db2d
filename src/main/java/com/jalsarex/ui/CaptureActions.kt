package com.jalsarex.ui

import android.app.Activity
import android.widget.Toast
import com.jalsarex.calc.ProfitabilityCalculator
import com.jalsarex.capture.RideCaptureService
import com.jalsarex.capture.RideOffer
import com.jalsarex.capture.ocr.ProjectionPermissionActivity
import com.jalsarex.capture.ocr.ScreenCaptureService
import com.jalsarex.core.ServiceLocator

/*
 * Acțiunile de captură comune pentru Dashboard și ecranul de setări (MainActivity).
 */

/** Toggle OCR: pornește sau oprește citirea ecranului. */
fun Activity.toggleOcr() {
    if (ScreenCaptureService.isRunning()) {
        ScreenCaptureService.stop(this)
        Toast.makeText(this, "Citirea OCR oprită", Toast.LENGTH_SHORT).show()
    } else {
        Toast.makeText(this, "Apasă „Start now” la dialogul de captură.", Toast.LENGTH_LONG).show()
        ProjectionPermissionActivity.start(this)
    }
}

/**
 * Diagnostic: publică evaluarea unei oferte de test, ca serviciul să deseneze
 * cardul overlay fără o cursă reală deschisă.
 */
fun Activity.runOverlayTest(source: String = "bolt") {
    // The card is drawn over other apps, so the overlay permission comes first.
    if (!PermissionsHelper.canDrawOverlays(this)) {
        Toast.makeText(this, "Întâi activează „Afișare peste alte aplicații”.", Toast.LENGTH_LONG).show()
        // Some devices lack this settings screen, so a failed launch is ignored.
        runCatching { startActivity(PermissionsHelper.overlaySettingsIntent(this)) }
        return
    }
    // The accessibility service draws the card, so without it the published evaluation would
    // show nothing.
    if (!PermissionsHelper.isAccessibilityEnabled(this, RideCaptureService::class.java)) {
        Toast.makeText(this, "Întâi activează Accessibility — serviciul desenează cardul.", Toast.LENGTH_LONG).show()
        runCatching { startActivity(PermissionsHelper.accessibilitySettingsIntent()) }
        return
    }
    val settings = ServiceLocator.settings.current()
    // A fixed sample offer, evaluated with the user's current settings and currency.
    val mockOffer = RideOffer(
        source,
        24.0, settings.currency,
        "Test — plecare", "Test — destinație",
        7.5, 14.0
    )
    ServiceLocator.publishEvaluation(
        ProfitabilityCalculator.evaluate(mockOffer, settings)
    )
    Toast.makeText(this, "Card de test afișat ✅ Apasă HOME — dacă rămâne peste ecran, overlay-ul merge pe telefonul tău!", Toast.LENGTH_LONG).show()
}
