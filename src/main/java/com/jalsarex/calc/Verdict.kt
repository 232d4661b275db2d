package com.jalsarex.calc

/**
 * ProfitabilityCalculator.evaluate checks UNKNOWN before any rate threshold.
 */
enum class Verdict {
    /** Lei/km peste prag și tarif peste minim → ia cursa */
    GOOD,
    /** Cel puțin 80% din prag → decizie după context */
    OK,
    /** Sub 80% din prag → nu merită */
    BAD,
    /** Nu există date de calcul (distanță sau tarif lipsă) */
    UNKNOWN
}
