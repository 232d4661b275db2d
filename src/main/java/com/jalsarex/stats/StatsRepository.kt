package com.jalsarex.stats

import android.content.Context
import android.content.SharedPreferences
import com.jalsarex.calc.RideEvaluation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Very small, dependency-free statistics store backed by SharedPreferences. Keeps per-day and all-time
 * totals (no timestamps): accepted count, fare, profit, fuel, distance, time.
 */
class StatsRepository(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * The day is the device's local date at call time. Locale.US keeps the key in ASCII digits
     * whatever the user's locale.
     */
    private fun dayKey() = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    /**
     * Day and all-time totals are written in two separate edits.
     */
    fun recordAccepted(e: RideEvaluation) {
        bump("d${dayKey()}.", e)
        bump("total.", e)
    }

    private fun bump(p: String, e: RideEvaluation) {
        fun k(s: String) = "$p$s"
        // Amounts are stored as Float, so each total keeps only about seven significant digits.
        prefs.edit()
            .putInt(k("count"), prefs.getInt(k("count"), 0) + 1)
            .putFloat(k("fare"), prefs.getFloat(k("fare"), 0f) + e.fare.toFloat())
            .putFloat(k("profit"), prefs.getFloat(k("profit"), 0f) + e.netProfit.toFloat())
            .putFloat(k("fuel"), prefs.getFloat(k("fuel"), 0f) + e.fuelCost.toFloat())
            .putFloat(k("km"), prefs.getFloat(k("km"), 0f) + e.totalKm.toFloat())
            .putFloat(k("min"), prefs.getFloat(k("min"), 0f) + e.totalMin.toFloat())
            .apply()
    }

    /**
     * Missing keys read as zero, so a day with no accepted rides gives all-zero stats.
     */
    private fun read(p: String) = DayStats(
        count = prefs.getInt("${p}count", 0),
        fare = prefs.getFloat("${p}fare", 0f).toDouble(),
        profit = prefs.getFloat("${p}profit", 0f).toDouble(),
        fuel = prefs.getFloat("${p}fuel", 0f).toDouble(),
        km = prefs.getFloat("${p}km", 0f).toDouble(),
        min = prefs.getFloat("${p}min", 0f).toDouble()
    )

    fun today() = read("d${dayKey()}.")
    fun total() = read("total.")

    /** Reset "Today" statistics. Also subtracts today's values from the all-time totals. */
    fun resetToday() {
        // Today's totals are captured before their keys are removed, because the subtraction below
        // needs them. The day is read once, so both steps name the same day across midnight.
        val p = "d${dayKey()}."
        val t = read(p)
        val e = prefs.edit()
        for (k in listOf("count", "fare", "profit", "fuel", "km", "min")) e.remove("$p$k")
        // Clamped at zero so Float rounding can never leave a negative total; profit may be
        // negative and is not clamped.
        e.putInt("total.count", (prefs.getInt("total.count", 0) - t.count).coerceAtLeast(0))
        e.putFloat("total.fare", (prefs.getFloat("total.fare", 0f) - t.fare.toFloat()).coerceAtLeast(0f))
        e.putFloat("total.profit", prefs.getFloat("total.profit", 0f) - t.profit.toFloat())
        e.putFloat("total.fuel", (prefs.getFloat("total.fuel", 0f) - t.fuel.toFloat()).coerceAtLeast(0f))
        e.putFloat("total.km", (prefs.getFloat("total.km", 0f) - t.km.toFloat()).coerceAtLeast(0f))
        e.putFloat("total.min", (prefs.getFloat("total.min", 0f) - t.min.toFloat()).coerceAtLeast(0f))
        e.apply()
    }

    /** Clears all statistics, daily and all-time. */
    fun resetAll() = prefs.edit().clear().apply()

    companion object { private const val PREFS = "ride_assist_stats" }
}
