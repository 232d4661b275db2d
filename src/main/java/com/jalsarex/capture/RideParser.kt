package com.jalsarex.capture

import android.view.accessibility.AccessibilityNodeInfo

/**
 * Parses a driver app's UI tree into normalised ride offers.
 */
interface RideParser {
    /** Packages this parser reads from. */
    val packageNames: Set<String>

    /** Name of the source app in [RideOffer.sourceApp]. */
    val sourceApp: String

    /**
     * Parse a snapshot.
     * @param texts texts from the tree.
     * @param root the window's root.
     */
    fun parse(texts: List<String>, root: AccessibilityNodeInfo?): List<RideOffer>

    /**
     * A null package never matches; matching is exact against packageNames, with no prefix or
     * wildcard.
     */
    fun canHandle(pkg: String?): Boolean = pkg != null && pkg in packageNames
}
