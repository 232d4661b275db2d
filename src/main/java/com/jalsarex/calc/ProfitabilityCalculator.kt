package com.jalsarex.calc

import com.jalsarex.capture.RideOffer
import com.jalsarex.settings.Settings

/**
 * Calculează profitabilitatea unei curse din ofertă.
 *
 * Formula:
 *  - total distanță = distanța față de pasager + distanța cursei
 *  - leiPerKm = tarif pe km TOTAL (gol + cursă) — ăsta e criteriul cheie
 *  - leiPerMin / leiPerHour = tarif pe minut / oră pe TOTAL
 *  - costul combustibilului se scade din profit peste totalKm (gol + cursă)
 *
 * Valorile lipsă din ofertă = 0.
 */
object ProfitabilityCalculator {

    /**
     * Missing offer fields count as 0. For example, fare 30, trip 8 km, pickup 2 km and costPerKm
     * 0.8 give totalKm 10, fuelCost 8, netProfit 22 and leiPerKm 3.0.
     */
    fun evaluate(offer: RideOffer, settings: Settings, offerCount: Int = 1): RideEvaluation {
        val tripKm = offer.shownDistanceKm ?: 0.0
        val tripMin = offer.shownDurationMin ?: 0.0
        val pickupKm = offer.pickupDistanceKm ?: 0.0
        val pickupMin = offer.pickupDurationMin ?: 0.0
        val fare = offer.fareAmount ?: 0.0
        // The offer's currency wins, and settings.currency is used only when the offer has none.
        val currency = offer.currency ?: settings.currency

        val totalKm = tripKm + pickupKm
        val totalMin = tripMin + pickupMin
        val fuelCost = totalKm * settings.costPerKm

        // Profit net = venit − cost combustibil pe TOTALUL drumului.
        val netProfit = fare - fuelCost

        // Zero totals yield 0 instead of dividing by zero.
        val leiPerKmDuty = if (totalKm > 0) fare / totalKm else 0.0  // brut/km TOTAL
        val leiPerMin = if (totalMin > 0) fare / totalMin else 0.0   // brut/minut TOTAL
        val leiPerHour = if (totalMin > 0) fare / totalMin * 60.0 else 0.0
        val profitPerKm = if (totalKm > 0) netProfit / totalKm else 0.0

        // Verdict bazat pe brut/km pe distanța TOTALĂ + tarif minim.
        val verdict = when {
            // Checked first, so missing distance or fare is never rated BAD.
            totalKm <= 0 || fare <= 0 -> Verdict.UNKNOWN
            leiPerKmDuty >= settings.thresholdLeiPerKm && fare >= settings.minFare -> Verdict.GOOD
            // OK needs only 80% of the threshold (3.0 gives 2.4) and ignores minFare, so a good
            // rate with a low fare lands here.
            leiPerKmDuty >= settings.thresholdLeiPerKm * 0.8 -> Verdict.OK
            else -> Verdict.BAD
        }

        return RideEvaluation(
            sourceApp = offer.sourceApp,
            fare = fare,
            currency = currency,
            totalKm = totalKm,
            totalMin = totalMin,
            leiPerKm = leiPerKmDuty,
            leiPerMin = leiPerMin,
            leiPerHour = leiPerHour,
            fuelCost = fuelCost,
            netProfit = netProfit,
            profitPerKm = profitPerKm,
            pickupKm = offer.pickupDistanceKm,
            pickupMin = offer.pickupDurationMin,
            tripKm = tripKm,
            tripMin = tripMin,
            verdict = verdict,
            dropoffAddress = offer.dropoffAddress,
            offerCount = offerCount,
            kmEstimated = offer.distanceEstimated,
            timeFromWaze = offer.timeFromWaze
        )
    }

    /**
     * Când sunt mai multe oferte simultane, evaluează-le pe toate și întoarce cea
     * cu lei/km cel mai mare dintre cele care trec de prag. Dacă niciuna nu trece
     * de prag, întoarce totuși cea cu lei/km cel mai mare.
     */
    fun evaluateBest(offers: List<RideOffer>, settings: Settings): RideEvaluation? {
        if (offers.isEmpty()) return null
        // Every evaluation records the batch size as its offerCount.
        val evaluations = offers.map { evaluate(it, settings, offers.size) }
        val good = evaluations.filter {
            it.leiPerKm >= settings.thresholdLeiPerKm && it.fare >= settings.minFare
        }
        // If none pass, the best of all offers is still returned.
        val pool = good.ifEmpty { evaluations }
        // On equal lei/km, the first offer in list order wins.
        return pool.maxByOrNull { it.leiPerKm }
    }
}
