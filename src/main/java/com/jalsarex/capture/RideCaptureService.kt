package com.jalsarex.capture

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.jalsarex.R
import com.jalsarex.calc.ProfitabilityCalculator
import com.jalsarex.calc.RideEvaluation
import com.jalsarex.calc.Verdict
import com.jalsarex.core.ServiceLocator
import com.jalsarex.databinding.OverlayRideCardBinding
import com.jalsarex.license.LicenseManager
import com.jalsarex.settings.Settings
import com.jalsarex.stats.EventsDb
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Serviciul de accesibilitate: citește ofertele din aplicațiile de șofer Bolt și Uber, le
 * evaluează și arată verdictul într-un card peste ele. Marchează cursele acceptate și ține
 * evidența timpului online.
 */
class RideCaptureService : AccessibilityService() {

    private val parsers = listOf(BoltDriverParser(), UberDriverParser())
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var card: OverlayRideCardBinding? = null

    override fun onServiceConnected() {
        super.onServiceConnected()
        connected = true
        // The card follows the evaluations for as long as the service is connected.
        scope.launch { ServiceLocator.evaluations.collect { render(it) } }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val e = event ?: return
        val parser = parsers.firstOrNull { it.canHandle(e.packageName?.toString()) } ?: return
        if (!capturing(this, parser)) return
        EventsDb.touchOnline()
        if (e.eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) { acceptClicked(parser, e); return }
        val root = rootInActiveWindow ?: return
        handleOffers(this, parser, collectTexts(root), root)
    }

    override fun onInterrupt() {}

    override fun onDestroy() {
        connected = false
        EventsDb.endOnline()
        scope.cancel()
        removeCard()
        super.onDestroy()
    }

    // ---- overlay card ---------------------------------------------------------------------

    private fun render(map: Map<String, RideEvaluation>) {
        // The newest published evaluation while it is still shown, else any that remains.
        val last = ServiceLocator.lastEvaluation.value
        val eval = last?.takeIf { map[it.sourceApp] == it } ?: map.values.lastOrNull()
        if (eval == null) { removeCard(); return }
        val c = card ?: OverlayRideCardBinding.inflate(LayoutInflater.from(this)).also {
            card = it
            val lp = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            ).apply { gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL; y = 120 }
            windowManager().addView(it.root, lp)
        }
        bindCard(c, eval)
    }

    private fun bindCard(c: OverlayRideCardBinding, e: RideEvaluation) {
        val uber = e.sourceApp == "uber"
        c.tvSource.text = if (uber) "Uber" else "Bolt"
        c.ivLogo.setImageResource(if (uber) R.drawable.ic_logo_uber else R.drawable.ic_logo_bolt)
        val (label, color) = when (e.verdict) {
            Verdict.GOOD -> "BUNĂ" to R.color.green_good
            Verdict.OK -> "OK" to R.color.amber_ok
            Verdict.BAD -> "SLABĂ" to R.color.red_bad
            Verdict.UNKNOWN -> "?" to R.color.dash_muted
        }
        c.tvVerdict.text = label
        c.tvVerdict.setTextColor(ContextCompat.getColor(this, color))
        c.tvFare.text = "${num(e.fare)} ${e.currency}"
        c.tvLeiPerKm.text = "${num(e.leiPerKm)} lei/km"
        c.tvLeiPerMin.text = "${num(e.leiPerMin)} lei/min"
        c.tvNet.text = "Net ${num(e.netProfit)} lei"
        // "~" marks km estimated from the trip time rather than shown by the app.
        c.tvDistDur.text = "${if (e.kmEstimated) "~" else ""}${num(e.totalKm, 1)} km · ${e.totalMin.toInt()} min"
        c.tvBest.isVisible = e.offerCount > 1
        c.tvBest.text = "Cea mai bună din ${e.offerCount} oferte"
        c.btnClose.setOnClickListener { ServiceLocator.clearEvaluation(e.sourceApp) }
    }

    private fun removeCard() {
        card?.let { runCatching { windowManager().removeView(it.root) } }
        card = null
    }

    private fun windowManager() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private fun num(v: Double, dec: Int = 2) = String.format(Locale.US, "%.${dec}f", v).replace('.', ',')

    companion object {
        @Volatile private var connected = false

        /** True between onServiceConnected and the service's end (the dashboard's live dot). */
        fun isConnected() = connected

        /** The app's monitoring switch in settings. */
        private fun monitored(parser: RideParser, s: Settings = ServiceLocator.settings.current()): Boolean =
            if (parser.sourceApp == "uber") s.monitorUber else s.monitorBolt

        /**
         * The monitoring switch and the licence gate, shared with the OCR capture: the licence
         * is kept fresh, and nothing is captured while it isn't valid locally.
         */
        fun capturing(context: Context, parser: RideParser): Boolean {
            val settings = ServiceLocator.settings.current()
            if (!monitored(parser, settings)) return false
            LicenseManager.ensureFresh(context, settings.routingUrl)
            return LicenseManager.localOk(context)
        }

        /**
         * Offer handling: parse → route → evaluate → publish (or keep the shown card alive).
         * A route lookup still pending shows nothing yet; a later event shows it.
         */
        fun handleOffers(context: Context, parser: RideParser, texts: List<String>, root: AccessibilityNodeInfo? = null) {
            val settings = ServiceLocator.settings.current()
            if (!monitored(parser, settings)) return
            val offers = cards(texts).flatMap { parser.parse(it, root) }
            if (offers.isEmpty()) return
            val resolved = offers.map { OfferRouter.resolve(it, settings, offers.size, context) ?: return }
            val eval = ProfitabilityCalculator.evaluateBest(resolved, settings) ?: return
            if (ServiceLocator.evaluations.value[eval.sourceApp] == eval) ServiceLocator.keepAlive(eval.sourceApp)
            else ServiceLocator.publishEvaluation(eval)
        }

        /**
         * A screen listing several offers is cut before each fare line, one card each; the
         * parsers read one card at a time.
         */
        private fun cards(texts: List<String>): List<List<String>> {
            val fares = texts.indices.filter {
                (ParseUtils.extractRonFare(texts[it]) ?: ParseUtils.extractLeiFare(texts[it])) != null
            }
            if (fares.size < 2) return listOf(texts)
            val starts = listOf(0) + fares.drop(1)
            return starts.mapIndexed { i, s -> texts.subList(s, starts.getOrElse(i + 1) { texts.size }) }
        }

        /** Text and content description of every node, in screen order (top, then left). */
        private fun collectTexts(root: AccessibilityNodeInfo): List<String> {
            val found = ArrayList<Pair<Rect, String>>()
            fun walk(n: AccessibilityNodeInfo) {
                val r = Rect().also { n.getBoundsInScreen(it) }
                n.text?.toString()?.takeIf { it.isNotBlank() }?.let { found += r to it }
                n.contentDescription?.toString()?.takeIf { it.isNotBlank() }?.let { found += r to it }
                for (i in 0 until n.childCount) n.getChild(i)?.let { walk(it) }
            }
            walk(root)
            // sortedWith is stable, so nodes on one line keep their tree order.
            return found.sortedWith(compareBy({ it.first.top }, { it.first.left })).map { it.second }
        }

        /** A click on the driver app's accept button ("Accept", "Acceptă" …) tags the shown offer. */
        fun acceptClicked(parser: RideParser, e: AccessibilityEvent): Boolean {
            if (!monitored(parser)) return false
            val label = (e.text.joinToString(" ") + " " + (e.contentDescription ?: "")).trim()
            return label.lowercase().startsWith("accept") && ServiceLocator.markAccepted(parser.sourceApp)
        }
    }
}
