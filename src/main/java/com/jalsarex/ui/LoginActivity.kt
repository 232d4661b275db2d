/*
 * Gates entry to the app behind a license key. If LicenseManager.localOk passes, a background
 * validate call is launched and the user goes straight on. Otherwise the stored key is prefilled
 * and activate() validates the typed key against the routing URL from settings, then maps the
 * returned status to a message or moves on. goToMain decides which screen follows.
 */
package com.jalsarex.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jalsarex.BuildConfig
import com.jalsarex.core.ServiceLocator
import com.jalsarex.databinding.ActivityLoginBinding
import com.jalsarex.license.LicenseManager
import com.jalsarex.license.LicenseManager.Status
import kotlinx.coroutines.launch

/**
 * Activarea cu cheie. Fără o cheie validă nu treci mai departe de acest ecran.
 */
class LoginActivity : AppCompatActivity() {
    private lateinit var b: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(b.root)

        // Deja activat și nu a pierdut legitimarea: treci înainte, în fundal se face re-validarea.
        if (LicenseManager.localOk(this)) {
            refreshInBackground()
            goToMain()
            return
        }

        b.etKey.setText(LicenseManager.storedKey(this))
        b.btnActivate.setOnClickListener { activate() }
        b.tvBuy.setOnClickListener {
            // runCatching keeps the screen alive when no app can open the link.
            runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example"))) }
        }
    }

    private fun activate() {
        val key = b.etKey.text.toString().trim()
        // Input is trimmed first, so a key of only spaces counts as empty.
        if (key.isEmpty()) { b.tvStatus.text = "Introdu cheia."; return }
        // Disabled while validating so repeated taps cannot start parallel validations; it is
        // re-enabled whatever the status.
        b.btnActivate.isEnabled = false
        b.tvStatus.text = "Verific cheia…"

        val routing = ServiceLocator.settings.current().routingUrl
        lifecycleScope.launch {
            val st = LicenseManager.validate(this@LoginActivity, routing, key)
            b.btnActivate.isEnabled = true
            when (st) {
                // GRACE is accepted like VALID, so the user is let through during a grace period.
                Status.VALID, Status.GRACE -> goToMain()
                Status.EXPIRED -> b.tvStatus.text = "Cheie expirată. Ai nevoie de o cheie nouă."
                Status.OFFLINE -> b.tvStatus.text = "Fără internet — conectează-te ca să activezi cheia."
                Status.WRONG_DEVICE -> b.tvStatus.text = "Cheia e activată pe alt telefon. Contactează furnizorul ca s-o mute."
                else -> b.tvStatus.text = "Cheie invalidă."
            }
        }
    }

    private fun refreshInBackground() {
        val key = LicenseManager.storedKey(this)
        val routing = ServiceLocator.settings.current().routingUrl
        lifecycleScope.launch { LicenseManager.validate(this@LoginActivity, routing, key) }
    }

    private fun goToMain() {
        val demo = intent?.getStringExtra("demo")
        val next = when {
            // A "demo" extra wins over the beta check and is passed on to MainActivity unchanged.
            demo != null -> Intent(this, MainActivity::class.java).putExtra("demo", demo)
            // Any version name containing "beta", such as "1.2-beta", opens DashboardActivity
            // instead.
            BuildConfig.VERSION_NAME.contains("beta") -> Intent(this, DashboardActivity::class.java)
            else -> Intent(this, MainActivity::class.java)
        }
        startActivity(next)
        // Finishing removes this screen from the back stack, so Back does not return to it.
        finish()
    }
}
