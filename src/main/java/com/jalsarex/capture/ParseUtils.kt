package com.jalsarex.capture

object ParseUtils {
    // OCR routinely misreads characters inside numbers (l/L/I/i->1, O/o->0, S/s->5, B->8, Z/z->2);
    // de-noise digit-looking tokens before parsing.
    private fun deOcr(s: String): String = buildString {
        for (c in s) append(when (c) {
            'l', 'L', 'I', 'i' -> '1'
            'O', 'o' -> '0'
            'S', 's' -> '5'
            'B' -> '8'
            'Z', 'z' -> '2'
            else -> c
        })
    }

    // "3.50 lei" / "7,90 RON" / "€12.00" / "eur 7.90"
    private val moneyRegex = Regex("""(\d{1,4}(?:[.,]\d{1,2})?)\s*(lei|ron|€|eur)|(lei|ron|€|eur)\s*(\d{1,4}(?:[.,]\d{1,2})?)""", RegexOption.IGNORE_CASE)

    // Bounds of a plausible fare.
    private const val MIN_FARE = 2.0
    private const val MAX_FARE = 500.0

    /**
     * Unlike extractRonFare and extractLeiFare, there is no range check or OCR de-noising here.
     * The first match not followed by '/' wins.
     */
    fun extractMoney(text: String): Double? = moneyRegex.findAll(text)
        // skip amounts that are part of a "lei/km" unit rate — they are never the fare
        .filter { m -> text.getOrNull(m.range.last + 1) != '/' }
        .mapNotNull {
            // The alternative that did not match leaves its group as an empty string, so group 4
            // is used when the unit comes first.
            val raw = it.groupValues[1].ifBlank { it.groupValues[4] }
            raw.replace(',', '.').toDoubleOrNull()
        }
        .firstOrNull()

    private val kmRegex = Regex("""(\d{1,3}(?:[.,]\d{1,2})?)\s*km""", RegexOption.IGNORE_CASE)
    /**
     * The \b after m keeps "12 min" from reading as metres. Two to four digits are required, e.g.
     * "850 m" gives 0.85 km.
     */
    private val mRegex = Regex("""(\d{2,4})\s*m\b""", RegexOption.IGNORE_CASE)

    fun extractDistanceKm(text: String): Double? {
        // A km figure anywhere in the text wins over a metres figure.
        kmRegex.find(text)?.let { return it.groupValues[1].replace(',', '.').toDoubleOrNull() }
        // distance given in metres
        mRegex.find(text)?.groupValues?.get(1)?.toDoubleOrNull()?.let { return it / 1000.0 }
        return null
    }

    private val hRegex = Regex("""(\d{1,2})\s*h""", RegexOption.IGNORE_CASE)
    private val minRegex = Regex("""(\d{1,3})\s*min""", RegexOption.IGNORE_CASE)

    fun extractDurationMin(text: String): Double? {
        val h = hRegex.find(text)?.groupValues?.get(1)?.toDoubleOrNull()
        val m = minRegex.find(text)?.groupValues?.get(1)?.toDoubleOrNull()
        // Hours and minutes are found independently anywhere in the text, e.g. "1 h … 5 min" gives
        // 65.0. Either one alone is enough.
        if (h == null && m == null) return null
        return (h ?: 0.0) * 60.0 + (m ?: 0.0)
    }

    // Optional hours part of a leg. "hrs?" also covers "hr"; "oră"/"ore" are the Romanian forms.
    private const val HOURS = """(?:([\dlIoOSB]{1,2})\s*(?:hrs?|h|or[ăa]|ore)\b\.?\s*)?"""

    /** Trip leg: "12 min (4.5 km) trip", "1 hr 5 min (34.5 km) trip". */
    private val tripRegex = Regex("""$HOURS([\dlIoOSB]{1,3})\s*min[a-z]*\.?\s*[(\[{]?\s*(\d{1,3}(?:[.,]\d{1,2})?)\s*km\s*[)\]]?\s*trip""", RegexOption.IGNORE_CASE)
    private val awayRegex = Regex("""$HOURS([\dlIoOSB]{1,3})\s*min[a-z]*\.?\s*[(\[{]?\s*(\d{1,3}(?:[.,]\d{1,2})?)\s*km\s*[)\]]?\s*away""", RegexOption.IGNORE_CASE)

    // Romanian offer screens: "Cursă: 25 min (8.9 km)" and "5 min (1.2 km) distanță".
    private val tripRoRegex = Regex("""curs[ăa]\s*:?\s*$HOURS([\dlIoOSB]{1,3})\s*min[a-z]*\.?\s*[(\[{]?\s*(\d{1,3}(?:[.,]\d{1,2})?)\s*km""", RegexOption.IGNORE_CASE)
    private val awayRoRegex = Regex("""$HOURS([\dlIoOSB]{1,3})\s*min[a-z]*\.?\s*[(\[{]?\s*(\d{1,3}(?:[.,]\d{1,2})?)\s*km\s*[)\]]?\s*distan""", RegexOption.IGNORE_CASE)

    private fun legFromMatch(m: MatchResult?): Pair<Double, Double>? {
        m ?: return null
        // With no hours part, group 1 is an empty string, which parses to null and counts as 0
        // hours.
        val h = deOcr(m.groupValues[1]).toDoubleOrNull() ?: 0.0
        val mm = deOcr(m.groupValues[2]).toDoubleOrNull() ?: return null
        // For example, "1 hr 5 min (34.5 km) trip" gives 65 min. That is about 32 km/h, so fixKm
        // keeps 34.5.
        val dur = h * 60 + mm
        // The km group accepts real digits only, so it skips deOcr.
        val km = m.groupValues[3].replace(',', '.').toDoubleOrNull() ?: return null
        // The pair is (km, minutes), km first.
        return fixKm(km, dur) to dur
    }

    fun extractTripKmMin(text: String): Pair<Double, Double>? =
        legFromMatch(tripRegex.find(text)) ?: legFromMatch(tripRoRegex.find(text))

    fun extractAwayKmMin(text: String): Pair<Double, Double>? =
        legFromMatch(awayRegex.find(text)) ?: legFromMatch(awayRoRegex.find(text))

    fun extractAwayKm(text: String): Double? = extractAwayKmMin(text)?.first

    /** Keeps only fares in the plausible range. */
    private fun plausibleFare(v: Double?): Double? {
        if (v == null) return null
        if (v in MIN_FARE..MAX_FARE) return v
        // A 2-decimal fare read without its separator ("2410" for 24.10);
        // accept it only when that lands in range.
        val scaled = v / 100.0
        // For example, 2410 becomes 24.10 and 750 becomes 7.50. A value below the range, such as
        // 1.5, scales to 0.015 and is dropped.
        return if (scaled in MIN_FARE..MAX_FARE) scaled else null
    }

    /**
     * Unlike the ron/lei regexes below, \s? here also lets the amount sit on the next line.
     */
    private val prefixMoneyRegex = Regex("""(?<!\p{L})(lei|ron|€|eur)\s?([\dlIoOSBZ]{1,5}(?:[.,][\dlIoOSBZ]{1,2})?)""", RegexOption.IGNORE_CASE)

    /**
     * Amount next to a unit word on the same line, glued or spaced —
     * "RON28.16", "RON 141.90", "12,57 lei".
     */
    private val ronFareRegex = Regex("""(?<!\p{L})ron[^\S\r\n]?([\dlIoOSBZ]{1,5}(?:[.,][\dlIoOSBZ]{1,2})?)""", RegexOption.IGNORE_CASE)
    /**
     * (?!\p{L}) stops "ron" from matching at the start of a longer word, just as the lookbehind
     * does for the prefix form.
     */
    private val ronFareSuffixRegex = Regex("""([\dlIoOSBZ]{1,5}(?:[.,][\dlIoOSBZ]{1,2})?)[^\S\r\n]?ron(?!\p{L})""", RegexOption.IGNORE_CASE)
    private val leiPrefixRegex = Regex("""(?<!\p{L})lei[^\S\r\n]?([\dlIoOSBZ]{1,5}(?:[.,][\dlIoOSBZ]{1,2})?)""", RegexOption.IGNORE_CASE)
    private val leiSuffixRegex = Regex("""([\dlIoOSBZ]{1,5}(?:[.,][\dlIoOSBZ]{1,2})?)[^\S\r\n]?lei(?!\p{L})""", RegexOption.IGNORE_CASE)

    /**
     * All prefix matches come before any suffix match, so a later "RON 9" beats an earlier "12
     * ron". [^\S\r\n]? allows at most one space or tab and never a line break, so the unit and the
     * amount must be on one line.
     */
    fun extractRonFare(text: String): Double? = (ronFareRegex.findAll(text) + ronFareSuffixRegex.findAll(text))
        // "RON/km" unit rates are never the fare — skip them
        .filter { m -> text.getOrNull(m.range.last + 1) != '/' }
        .mapNotNull { plausibleFare(deOcr(it.groupValues[1]).replace(',', '.').toDoubleOrNull()) }
        .firstOrNull()

    /**
     * Same order as extractRonFare: a prefixed "lei 12" wins over suffixed amounts wherever they
     * appear.
     */
    fun extractLeiFare(text: String): Double? = (leiPrefixRegex.findAll(text) + leiSuffixRegex.findAll(text))
        // "lei/km" is a unit rate ("1,68 lei/km"), not the fare — never take it.
        .filter { m -> text.getOrNull(m.range.last + 1) != '/' }
        .mapNotNull { plausibleFare(deOcr(it.groupValues[1]).replace(',', '.').toDoubleOrNull()) }
        .firstOrNull()

    private val legRegex = Regex("""$HOURS([\dlIoOSB]{1,3})\s*min[a-z]*\.?\s*[(\[{]?\s*(\d{1,3}(?:[.,]\d{1,2})?)\s*km""", RegexOption.IGNORE_CASE)

    /** Every complete (km, min) pair — a multi-leg offer ("5 min (0.9 km)" pickup + trip leg). */
    fun extractMinKmLegs(text: String): List<Pair<Double, Double>> =
        legRegex.findAll(text).mapNotNull { m ->
            val h = deOcr(m.groupValues[1]).toDoubleOrNull() ?: 0.0
            val mm = deOcr(m.groupValues[2]).toDoubleOrNull() ?: return@mapNotNull null
            val km = m.groupValues[3].replace(',', '.').toDoubleOrNull() ?: return@mapNotNull null
            // These are the same rules as legFromMatch, but no "trip" or "away" keyword is needed.
            // Pairs are (km, minutes).
            fixKm(km, h * 60 + mm) to h * 60 + mm
        }.toList()

    // Min-first leg: "8 min • 2.6 km", "8 min 6.6km", "9 min-7.6km", "3 min0.7km".
    private val boltLegRegex = Regex("""([\dlIoOSB]{1,3})\s*min[a-z]*\.?\s*[•·∙‧.\-]?\s*(\d{1,3}(?:[.,]\d{1,2})?)\s*km""", RegexOption.IGNORE_CASE)

    /** The first min-first leg ("3 min • 0.7 km"). */
    fun extractBoltPickupLeg(text: String): Pair<Double, Double>? {
        val m = boltLegRegex.find(text) ?: return null
        val min = deOcr(m.groupValues[1]).toDoubleOrNull() ?: return null
        val km = m.groupValues[2].replace(',', '.').toDoubleOrNull() ?: return null
        return fixKm(km, min) to min
    }

    /** Every min-first leg ("3 min • 0.7 km"). */
    fun extractBoltLegs(text: String): List<Pair<Double, Double>> =
        boltLegRegex.findAll(text).mapNotNull { m ->
            val min = deOcr(m.groupValues[1]).toDoubleOrNull() ?: return@mapNotNull null
            val km = m.groupValues[2].replace(',', '.').toDoubleOrNull() ?: return@mapNotNull null
            fixKm(km, min) to min
        }.toList()

    fun hasLeg(line: String) = legRegex.containsMatchIn(line) || boltLegRegex.containsMatchIn(line)

    private val anyMinRegex = Regex("""([\dlIoOSB]{1,3})\s*min""", RegexOption.IGNORE_CASE)

    // --- Address extraction -------------------------------------------------

    private fun stripDiac(s: String) = buildString {
        // Both the comma-below forms (ș, ț) and the cedilla forms (ş, ţ) are folded.
        for (c in s) append(when (c) { 'ș','ş','Ș','Ş'->'s'; 'ț','ţ','Ț','Ţ'->'t'; 'ă','Ă'->'a'; 'â','Â'->'a'; 'î','Î'->'i'; else->c })
    }

    // A line that is not a street address (price / rating / clock / UI label).
    private val priceLine = Regex("""(lei|ron|€)\s*\d|\bnet of\b""", RegexOption.IGNORE_CASE)
    private val ratingLine = Regex("""^[*★]?\s*[1-5][.,]\d{1,2}$""")
    private val clockLine = Regex("""^\d{1,2}:\d{2}$""")
    private fun isNoiseLine(line: String): Boolean {
        val t = line.trim(); val s = stripDiac(t).lowercase()
        // Lines of two characters or fewer are noise, so a bare two-digit number such as "12" is
        // never stitched on as a continuation.
        if (s.length <= 2) return true
        if (s in ADDR_NOISE) return true
        return priceLine.containsMatchIn(s) || ratingLine.matches(t) || clockLine.matches(s)
    }
    /**
     * Entries must be lowercase and without diacritics, because they are compared against the
     * whole stripped, lowercased line.
     */
    private val ADDR_NOISE = setOf("accept","accepta","accent","close","share","photos","today","favorite",
        "more","edit","delete","google lens","lens","net of service fee","add stop","cancel","go","map",
        "uber","bolt","uber go","exclusive","comfort","uberx","priority","match","reservation")

    // A line that looks like a street address line.
    private val streetPrefix = Regex("""^(strada|str|bulevardul|b-?dul|bd|calea|aleea|soseaua|sos|drumul|piata|splaiul|intrarea|prelungirea|fundatura|pasajul|podul|intr)\b\.?""", RegexOption.IGNORE_CASE)
    private val hasDigit = Regex("""\d""")
    private fun isAddressLine(line: String): Boolean {
        if (isNoiseLine(line)) return false
        val s = stripDiac(line).trim()
        if (!streetPrefix.containsMatchIn(s)) return false
        val words = s.split(Regex("\\s+")).count { it.isNotBlank() }
        // For example, "Strada Mare" is rejected, while "Strada Mare 5" and "Calea Victoriei Nord"
        // pass.
        return hasDigit.containsMatchIn(s) || words >= 3
    }

    // A locality-only caption ("Chiajna", bare "Sector 3", or one or two words of letters).
    private val LOCALITIES = setOf("bucuresti","chiajna","otopeni","voluntari","popesti leordeni",
        "bragadiru","pantelimon","dobroesti","mogosoaia","domnesti","afumati","tunari","balotesti",
        "magurele","jilava","cernica","glina","branesti","snagov","ilfov","clinceni","chitila","buftea")
    private val sectorLine = Regex("""^sector\s*[1-6]$""", RegexOption.IGNORE_CASE)
    private fun looksLikeLocality(line: String): Boolean {
        if (isNoiseLine(line) || isAddressLine(line)) return false
        val s = stripDiac(line).trim().lowercase()
        if (s in LOCALITIES || sectorLine.matches(s)) return true
        val words = s.split(Regex("\\s+")).filter { it.isNotBlank() }
        return words.size in 1..2 && words.all { it.all(Char::isLetter) }
    }

    // A fragment that continues a wrapped address — a street number ("93B"),
    // a locality or a sector — so it is stitched onto the address line above it.
    private fun isContinuation(line: String): Boolean {
        if (line.isBlank() || hasLeg(line) || isNoiseLine(line) || isAddressLine(line)) return false
        if (looksLikeLocality(line)) return true
        val s = stripDiac(line).trim()
        if (Regex("""^\d{1,4}""").containsMatchIn(s)) return true                  // leading digits: "93B", "209"
        val low = s.lowercase()
        // This is a substring test, so a longer word that contains a locality name also counts.
        if (LOCALITIES.any { low.contains(it) }) return true                       // locality inside the line: "Chiajna 12"
        if (sectorLine.matches(low)) return true
        return false
    }
    // Join a multi-line address into one string starting at texts[i], appending
    // up to 2 continuation fragments.
    private fun joinContinuation(texts: List<String>, i: Int): String {
        var addr = texts[i].trim()
        var j = i + 1; var added = 0
        // At most two fragments are stitched on.
        while (j < texts.size && added < 2) {
            val next = texts[j].trim()
            // A line ending in a comma pulls in the next line whatever it is. Otherwise the
            // fragment must pass isContinuation.
            if (!(addr.endsWith(",") || isContinuation(next))) break
            val leadsDigit = Regex("""^\d""").containsMatchIn(stripDiac(next))
            addr = when {
                // trimEnd(',') removes every trailing comma before a single ", " separator is
                // added.
                addr.endsWith(",") -> addr.trimEnd().trimEnd(',') + ", " + next
                leadsDigit -> "$addr $next"          // "Strada X" + "12" → "Strada X 12"
                else -> "$addr, $next"               // "Strada X 12" + "Chiajna" → "Strada X 12, Chiajna"
            }
            added++; j++
        }
        return addr
    }

    // The first address line within 6 lines after the leg line, stitched with its
    // continuation; null if none is found.
    private fun addressAfter(texts: List<String>, legIdx: Int): String? {
        var skipped = 0
        var j = legIdx + 1
        // Only lines after the leg line are examined, never the leg line itself.
        while (j < texts.size && skipped < 6) {
            if (isAddressLine(texts[j])) return joinContinuation(texts, j)
            skipped++; j++
        }
        return null
    }
    private fun addressLines(texts: List<String>): List<String> {
        val out = mutableListOf<String>()
        var k = 0
        while (k < texts.size) {
            if (isAddressLine(texts[k])) {
                val full = joinContinuation(texts, k)
                out += full
                // When something was stitched on, the line just after k is skipped so that
                // fragment is not read again on its own.
                if (full.length > texts[k].trim().length) k++
            }
            k++
        }
        return out
    }

    // Pickup and drop-off addresses: the address after the away leg and the one
    // after the trip leg (or the first and second leg lines). Missing ones are
    // taken from the address lines — the first as pickup, the last other one as
    // drop-off — and, when none is found at all, from any lines that look like
    // an address.
    fun extractAddressPair(texts: List<String>): Pair<String?, String?> {
        val legIdxs = texts.indices.filter { hasLeg(texts[it]) }
        // Only the English "away" wording is searched. Otherwise the first leg line stands in for
        // the pickup leg and the second for the trip leg.
        val away = texts.indexOfFirst { awayRegex.containsMatchIn(it) }.takeIf { it >= 0 }
        val awayIdx = away ?: legIdxs.getOrNull(0) ?: -1
        val trip = texts.indexOfFirst { tripRegex.containsMatchIn(it) }.takeIf { it >= 0 }
        val tripIdx = trip ?: legIdxs.getOrNull(1) ?: -1
        var pickup = if (awayIdx >= 0) addressAfter(texts, awayIdx) else null
        var drop = if (tripIdx >= 0) addressAfter(texts, tripIdx) else null
        // The same address after both legs counts as one found address. Clearing drop lets it be
        // refilled below from another address line.
        if (pickup != null && pickup == drop) drop = null
        if (pickup == null && drop == null) {
            val all = addressLines(texts)
            // Here the drop-off is the first later address that differs from the first one. The
            // branch below takes the last differing one instead.
            if (all.isNotEmpty()) return all.first() to all.drop(1).firstOrNull { it != all.first() }
        }
        if (pickup == null || drop == null) {
            val all = addressLines(texts)
            pickup = pickup ?: all.firstOrNull()
            drop = drop ?: all.asReversed().firstOrNull { it != pickup }
        }
        // Reached only when no line passes isAddressLine, so AddressHeuristic is used instead.
        if (pickup == null && drop == null) {
            val all = texts.map { it.trim() }.filter { AddressHeuristic.looksLikeAddress(it) }
            return all.getOrNull(0) to all.getOrNull(1)
        }
        return pickup to drop
    }
    /**
     * Returns every "N min" token in text order, leg durations included.
     */
    fun extractAllMinutes(text: String): List<Double> = anyMinRegex.findAll(text).mapNotNull {
        deOcr(it.groupValues[1]).toDoubleOrNull()
    }.toList()
    fun extractPrefixedMoney(text: String): Double? = prefixMoneyRegex.findAll(text).mapNotNull {
        plausibleFare(deOcr(it.groupValues[2]).replace(',', '.').toDoubleOrNull())
    }.firstOrNull()

    /**
     * Corrects a distance whose decimal point OCR dropped ("157" for "15.7"):
     * while the distance is at least 10 km and the implied speed is above
     * 120 km/h, divide it by ten, at most twice. A pair without a positive
     * duration is left untouched.
     */
    private fun fixKm(km: Double, min: Double): Double {
        if (min <= 0) return km
        var k = km
        // For example, 157 km in 12 min is 785 km/h, so it becomes 15.7 (78.5 km/h) and the second
        // pass keeps it. 1570 km in 12 min needs both passes to reach 15.7.
        repeat(2) {
            val ratio = k / (min / 60.0)           // km per hour
            if (k >= 10 && ratio > 120) k /= 10.0  // impossible speed AND wildly long
        }
        return k
    }
}
