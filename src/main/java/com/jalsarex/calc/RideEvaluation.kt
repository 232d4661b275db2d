package com.jalsarex.calc

/** Rezultatul calculului pentru o ofertă, gata de afișat în overlay. */
data class RideEvaluation(
    val sourceApp: String,
    val fare: Double,
    val currency: String,
    val totalKm: Double,
    val totalMin: Double,
    val leiPerKm: Double,        // lei pe km pe TOTAL drum (gol + cursă) — criteriul verdictului
    val leiPerMin: Double,       // lei pe minut pe TOTAL
    val leiPerHour: Double,      // lei pe oră pe TOTAL
    val fuelCost: Double,
    val netProfit: Double,       // venit − combustibil pe total
    val profitPerKm: Double,     // profit net / km total
    val pickupKm: Double?,
    val pickupMin: Double? = null,
    val tripKm: Double = 0.0,    // distanța cursei
    val tripMin: Double = 0.0,   // durata cursei
    val verdict: Verdict,
    val dropoffAddress: String? = null,
    val offerCount: Int = 1,
    val kmEstimated: Boolean = false,   // true = km estimați
    val timeFromWaze: Boolean = false   // true = durata luată din Waze
)
