package com.jalsarex.stats

/** Totals of accepted rides: count, fare, net profit, fuel cost, distance, time. */
data class DayStats(val count: Int, val fare: Double, val profit: Double, val fuel: Double, val km: Double, val min: Double)
