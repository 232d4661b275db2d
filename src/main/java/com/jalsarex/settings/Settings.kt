/*
 * Immutable snapshot of the user's settings; costPerKm is litres per km times fuel price, so 7.0
 * L/100 km at 7.5 gives 0.525 per km.
 */
package com.jalsarex.settings

data class Settings(
    val thresholdLeiPerKm: Double,
    val consumptionPer100: Double,
    val fuelPricePerL: Double,
    val currency: String,
    val minFare: Double,
    val monitorBolt: Boolean,
    val monitorUber: Boolean,
    val learningMode: Boolean,
    val routingUrl: String,
    val routingKey: String,
    val dailyGoalLei: Double,
) {
    val costPerKm: Double get() = (consumptionPer100 / 100.0) * fuelPricePerL
}
