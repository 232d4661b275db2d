/*
 * Keeps the settings as text and booleans in one private SharedPreferences file and rebuilds a
 * Settings snapshot from them on each current() call. Writes store numbers unchanged, and repair
 * and clamping happen only on read, so the stored text keeps the raw value. Both paths rely on the
 * shared key constants.
 */
package com.jalsarex.settings

import android.content.Context
import android.content.SharedPreferences

class SettingsRepository(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Auto-correct values where the decimal separator was left out.
     *
     * A value above the field's range is first divided by 10, and if that still
     * does not fit, by 100, whichever lands inside the field's own plausible range
     * — so "25" (consumption) is never touched, while "245" → 24.5 and
     * "750" → 75 are recovered. The result is then clamped to [min, max];
     * a missing value yields [def].
     */
    private fun sane(v: Double?, min: Double, max: Double, def: Double): Double {
        if (v == null) return def
        var value = v
        // If this division applies, the value is then at most max, so the next check cannot divide
        // it again.
        if (value > max && value / 10.0 in min..max) value /= 10.0
        // For fuel (2..15), 750 fails the first test because 75 is out of range, but 750 exceeds
        // 150 and 7.5 fits, so it becomes 7.5.
        if (value > max * 10 && value / 100.0 in min..max) value /= 100.0
        // Values still out of range are clamped: a threshold of 5000 ends at 10.0 and one of 0.1
        // at 0.5.
        return value.coerceIn(min, max)
    }

    fun current(): Settings {
        // A missing key and text that does not parse both give null, so sane returns the default.
        val threshold = sane(prefs.getString(KEY_THRESHOLD, null)?.toDoubleOrNull(), 0.5, 10.0, 2.5)
        val consumption = sane(prefs.getString(KEY_CONSUMPTION, null)?.toDoubleOrNull(), 2.0, 25.0, 7.0)
        val fuel = sane(prefs.getString(KEY_FUEL, null)?.toDoubleOrNull(), 2.0, 15.0, 7.5)
        val currency = prefs.getString(KEY_CURRENCY, "RON") ?: "RON"
        val minFare = sane(prefs.getString(KEY_MIN_FARE, null)?.toDoubleOrNull(), 0.0, 100.0, 8.0)

        // The daily goal skips sane: unparsable text falls back to 500.0, but any parsed number,
        // even a negative one, is kept.
        return Settings(
            thresholdLeiPerKm = threshold,
            consumptionPer100 = consumption,
            fuelPricePerL = fuel,
            currency = currency,
            minFare = minFare,
            monitorBolt = prefs.getBoolean(KEY_BOLT, true),
            monitorUber = prefs.getBoolean(KEY_UBER, true),
            learningMode = prefs.getBoolean(KEY_LEARNING, false),
            routingUrl = prefs.getString(KEY_ROUTING_URL, DEFAULT_ROUTING_URL) ?: DEFAULT_ROUTING_URL,
            routingKey = prefs.getString(KEY_ROUTING_KEY, DEFAULT_ROUTING_KEY) ?: DEFAULT_ROUTING_KEY,
            dailyGoalLei = prefs.getString(KEY_DAILY_GOAL, "500")?.toDoubleOrNull() ?: 500.0
        )
    }

    /**
     * save() does not write the daily goal or learning mode, so the goal is stored only here.
     */
    fun saveDailyGoal(lei: Double) {
        prefs.edit().putString(KEY_DAILY_GOAL, lei.toString()).apply()
    }

    /** Persist all settings. */
    fun save(
        thresholdLeiPerKm: Double,
        consumptionPer100: Double,
        fuelPricePerL: Double,
        minFare: Double,
        monitorBolt: Boolean,
        monitorUber: Boolean,
        currency: String = "RON",
        routingUrl: String = DEFAULT_ROUTING_URL,
        routingKey: String = DEFAULT_ROUTING_KEY
    ) {
        // A number saved out of range is stored as given, so current() may later return a
        // corrected or clamped value instead.
        prefs.edit()
            .putString(KEY_THRESHOLD, thresholdLeiPerKm.toString())
            .putString(KEY_CONSUMPTION, consumptionPer100.toString())
            .putString(KEY_FUEL, fuelPricePerL.toString())
            .putString(KEY_MIN_FARE, minFare.toString())
            .putBoolean(KEY_BOLT, monitorBolt)
            .putBoolean(KEY_UBER, monitorUber)
            .putString(KEY_CURRENCY, currency)
            .putString(KEY_ROUTING_URL, routingUrl)
            .putString(KEY_ROUTING_KEY, routingKey)
            .apply()
    }

    /**
     * save() and current() must use the same key strings; renaming one leaves earlier values
     * unread and returns the default.
     */
    companion object {
        private const val PREFS = "ride_assist_settings"
        private const val KEY_THRESHOLD = "threshold_lei_km"
        private const val KEY_CONSUMPTION = "consumption_per_100"
        private const val KEY_FUEL = "fuel_price_l"
        private const val KEY_CURRENCY = "currency"
        private const val KEY_MIN_FARE = "min_fare"
        private const val KEY_BOLT = "monitor_bolt"
        private const val KEY_UBER = "monitor_uber"
        private const val KEY_LEARNING = "learning_mode"
        private const val KEY_ROUTING_URL = "routing_url"
        private const val KEY_ROUTING_KEY = "routing_key"
        private const val KEY_DAILY_GOAL = "daily_goal_lei"
        private const val DEFAULT_ROUTING_URL = "https://api.routing.example"
        private const val DEFAULT_ROUTING_KEY = "YOUR_ROUTING_KEY"
    }
}
