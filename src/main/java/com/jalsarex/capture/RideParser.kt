package com.jalsarex.capture

import android.view.accessibility.AccessibilityNodeInfo

/**
 * Парсер UI-дерева застосунку-замовника в нормалізовані пропозиції поїздки.
 */
interface RideParser {
    /** Пакети, з яких читає цей парсер. */
    val packageNames: Set<String>

    /** Назва застосунку-джерела у [RideOffer.sourceApp]. */
    val sourceApp: String

    /**
     * Розпарсити снапшот.
     * @param texts тексти з дерева.
     * @param root корінь вікна.
     */
    fun parse(texts: List<String>, root: AccessibilityNodeInfo?): List<RideOffer>

    /**
     * A null package never matches; matching is exact against packageNames, with no prefix or
     * wildcard.
     */
    fun canHandle(pkg: String?): Boolean = pkg != null && pkg in packageNames
}
