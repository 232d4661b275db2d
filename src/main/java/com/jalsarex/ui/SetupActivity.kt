package com.jalsarex.ui

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.jalsarex.capture.RideCaptureService

/**
 * Asistent de configurare, fără layout propriu: deschide pe rând ecranele de sistem pentru ce
 * îi lipsește capturii (overlay, apoi accesibilitatea) și verifică din nou la fiecare revenire.
 */
class SetupActivity : AppCompatActivity() {
    /** The step whose screen was opened last; coming back with it still missing ends the wizard. */
    private var asked: String? = null

    override fun onResume() {
        super.onResume()
        val (step, intent) = when {
            !PermissionsHelper.canDrawOverlays(this) ->
                "overlay" to PermissionsHelper.overlaySettingsIntent(this)
            !PermissionsHelper.isAccessibilityEnabled(this, RideCaptureService::class.java) ->
                "accessibility" to PermissionsHelper.accessibilitySettingsIntent()
            else -> {
                Toast.makeText(this, "Totul e pregătit ✅ Ofertele apar peste aplicații.", Toast.LENGTH_LONG).show()
                finish(); return
            }
        }
        if (step == asked) {
            Toast.makeText(this, "Permisiunea încă lipsește — o poți activa oricând din Setări.", Toast.LENGTH_LONG).show()
            finish(); return
        }
        asked = step
        Toast.makeText(this, if (step == "overlay") "Permite „Afișare peste alte aplicații”, apoi revino."
            else "Activează serviciul de citire a ofertelor, apoi revino.", Toast.LENGTH_LONG).show()
        // Some devices lack the screen; the wizard then ends instead of waiting for a return.
        if (runCatching { startActivity(intent) }.isFailure) finish()
    }
}
