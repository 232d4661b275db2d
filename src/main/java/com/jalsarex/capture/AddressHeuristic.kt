package com.jalsarex.capture

/** Tiny heuristic to tell a real street address from UI/meta text. */
object AddressHeuristic {
    private val hints = listOf(
        "str", "strada", "bd", "bulevard", "calea", "sos", "șos", "piata", "piața",
        "nr", "intrarea", "aleea", "ave", "street", "road"
    )
    private val meta = Regex(
        "\\b(min|mins|km|lei|ron|eur|net|tax|incl)\\b|service fee|€", RegexOption.IGNORE_CASE
    )

    fun looksLikeAddress(s: String): Boolean {
        val t = s.trim()
        // Under 6 characters after trimming is never an address.
        if (t.length < 6) return false
        // Price, unit or fee text rejects the line even when it also has a comma or street hint.
        if (meta.containsMatchIn(t)) return false
        val lower = t.lowercase()
        // Contains a comma (city separator) or a known street hint → plausible address
        return t.contains(',') || hints.any { lower.contains(it) }
    }

    fun detectCurrency(text: String): String? = when {
        text.contains("lei", true) || text.contains("ron", true) -> "RON"
        text.contains("€") || text.contains("eur", true) -> "EUR"
        else -> null
    }
}
