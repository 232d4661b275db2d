package com.jalsarex.capture

/**
 * Нормалізована пропозиція поїздки — те, що парсер виділив із UI-дерева. Поля, яких не знайшли, = null.
 */
data class RideOffer(
    val sourceApp: String,
    val fareAmount: Double? = null,         // ціна поїздки
    val currency: String? = null,
    val pickupAddress: String? = null,
    val dropoffAddress: String? = null,
    val shownDistanceKm: Double? = null,    // показана відстань поїздки
    val shownDurationMin: Double? = null,   // показана тривалість поїздки
    val pickupDistanceKm: Double? = null,   // відстань до подачі
    val pickupDurationMin: Double? = null,  // тривалість до подачі
    val distanceEstimated: Boolean = false, // true = відстань оцінена, а не показана
    val timeFromWaze: Boolean = false,      // true = час узято з Waze
    val routed: Boolean = false,            // true = відстані уточнені маршрутом (OfferRouter)
    val rawText: String = "",
    val capturedAt: Long = System.currentTimeMillis(),
) {
    /** Мінімум для оцінки: ціна + (відстань АБО обидві адреси). */
    val hasEnoughToEvaluate: Boolean
        get() = fareAmount != null && (
            shownDistanceKm != null ||
                (!pickupAddress.isNullOrBlank() && !dropoffAddress.isNullOrBlank())
            )
}
