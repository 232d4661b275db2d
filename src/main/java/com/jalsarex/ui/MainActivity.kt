package com.jalsarex.ui

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.jalsarex.R
import com.jalsarex.capture.RideCaptureService
import com.jalsarex.capture.ocr.ScreenCaptureService
import com.jalsarex.core.ServiceLocator
import com.jalsarex.databinding.ActivityMainBinding
import com.jalsarex.settings.Settings

/**
 * Setări și permisiuni: pragul lei/km, consumul, prețul carburantului, tariful minim și ce
 * aplicații urmărim; plus scurtăturile spre permisiuni, OCR și cardul de test.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var b: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)
        show(ServiceLocator.settings.current())

        b.btnSaveSettings.setOnClickListener { save() }
        b.btnOverlayPerm.setOnClickListener { runCatching { startActivity(PermissionsHelper.overlaySettingsIntent(this)) } }
        b.btnAccessibility.setOnClickListener { runCatching { startActivity(PermissionsHelper.accessibilitySettingsIntent()) } }
        b.btnOcr.setOnClickListener { toggleOcr() }
        b.btnEnableAll.setOnClickListener { startActivity(Intent(this, SetupActivity::class.java)) }
        b.btnTestOverlay.setOnClickListener { runOverlayTest() }

        // LoginActivity hands on "demo" = sursa ("bolt" / "uber") a cardului de test.
        intent?.getStringExtra("demo")?.let { runOverlayTest(it) }
    }

    override fun onResume() {
        super.onResume()
        renderChip(b.chipOverlay, PermissionsHelper.canDrawOverlays(this), "Overlay")
        renderChip(b.chipAccessibility,
            PermissionsHelper.isAccessibilityEnabled(this, RideCaptureService::class.java), "Accesibilitate")
        b.btnOcr.text = if (ScreenCaptureService.isRunning()) "Oprește citirea Uber" else "Pornește citirea Uber"
    }

    private fun renderChip(view: TextView, on: Boolean, label: String) {
        view.text = (if (on) "✓ " else "✕ ") + label
        view.setTextColor(ContextCompat.getColor(this, if (on) R.color.dash_green else R.color.dash_red))
    }

    private fun show(s: Settings) {
        b.etThreshold.setText(s.thresholdLeiPerKm.toString())
        b.etConsumption.setText(s.consumptionPer100.toString())
        b.etFuelPrice.setText(s.fuelPricePerL.toString())
        b.etMinFare.setText(s.minFare.toString())
        b.switchBolt.isChecked = s.monitorBolt
        b.switchUber.isChecked = s.monitorUber
    }

    /** An empty or unreadable field keeps the stored value; a comma may stand for the point. */
    private fun EditText.number(stored: Double): Double =
        text.toString().trim().replace(',', '.').toDoubleOrNull() ?: stored

    private fun save() {
        val repo = ServiceLocator.settings
        val cur = repo.current()
        // save() would reset currency and the routing settings to their defaults if left out.
        repo.save(
            thresholdLeiPerKm = b.etThreshold.number(cur.thresholdLeiPerKm),
            consumptionPer100 = b.etConsumption.number(cur.consumptionPer100),
            fuelPricePerL = b.etFuelPrice.number(cur.fuelPricePerL),
            minFare = b.etMinFare.number(cur.minFare),
            monitorBolt = b.switchBolt.isChecked,
            monitorUber = b.switchUber.isChecked,
            currency = cur.currency,
            routingUrl = cur.routingUrl,
            routingKey = cur.routingKey
        )
        // The repository corrects the figures on reading ("245" l/100 km → 24.5), so show those.
        val s = repo.current()
        show(s)
        b.statusText.text = "Salvat ✅ Prag ${s.thresholdLeiPerKm} lei/km · consum ${s.consumptionPer100} l/100 km · " +
            "carburant ${s.fuelPricePerL} lei/l · tarif minim ${s.minFare} lei"
    }
}
