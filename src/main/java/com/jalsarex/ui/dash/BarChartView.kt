/*
 * Draws a stacked bar chart in which each bar's bolt value sits under its uber value, scaled
 * against the larger of the tallest stack and the reference value. setData stores the bars, the
 * highlight index, the reference value and its label. It then either redraws at full height or
 * runs a 500 ms animator that raises grow from 0 to 1, and onDraw multiplies every bar height by
 * grow. onDraw reserves a 16dp strip at the bottom for labels and draws a baseline. It clips each
 * bar to a rectangle with rounded top corners, outlines the highlighted bar, and draws the dashed
 * reference line last so it lies over the bars.
 */
package com.jalsarex.ui.dash

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.jalsarex.R

/**
 * Custom-drawn bar chart.
 * Each bar is a stack — bolt on the bottom, uber on top.
 * Optional dashed horizontal reference line + highlighted bar (gold outline).
 */
class BarChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * The sum of bolt and uber is the height of the stack, in the same units as the reference
     * value.
     */
    data class Bar(val label: String, val bolt: Float, val uber: Float)

    private val dp = resources.displayMetrics.density
    private val boltPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.bolt_chip) }
    private val uberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.uber_chip) }
    private val basePaint = Paint().apply { color = ContextCompat.getColor(context, R.color.panel_border); strokeWidth = 1f }
    private val hiPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 1.5f * dp; color = ContextCompat.getColor(context, R.color.dash_gold)
    }
    private val refPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 1f * dp
        color = ContextCompat.getColor(context, R.color.dash_muted)
        pathEffect = DashPathEffect(floatArrayOf(4f * dp, 4f * dp), 0f)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.dash_dim)
        textSize = 10f * resources.displayMetrics.scaledDensity
        typeface = ResourcesCompat.getFont(context, R.font.inter_medium)
        textAlign = Paint.Align.CENTER
    }
    private val refTextPaint = Paint(textPaint).apply {
        textAlign = Paint.Align.RIGHT; color = ContextCompat.getColor(context, R.color.dash_muted)
    }

    private var bars: List<Bar> = emptyList()
    private var highlight: Int? = null
    private var refLine: Float? = null
    private var refLabel: String? = null
    /**
     * Height multiplier from 0 to 1 that onDraw applies to every bar; it stays 1 when data is set
     * without animation.
     */
    private var grow = 1f
    private var anim: ValueAnimator? = null

    fun setData(newBars: List<Bar>, highlightIndex: Int?, refValue: Float?, refText: String?, animate: Boolean = true) {
        bars = newBars
        highlight = highlightIndex
        refLine = refValue
        refLabel = refText
        // Cancelling first stops a running animator from overwriting grow after new data has
        // arrived.
        anim?.cancel()
        if (!animate) { grow = 1f; invalidate(); return }
        grow = 0f
        anim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            addUpdateListener { grow = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    private val rect = RectF()
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        if (bars.isEmpty()) return
        val w = width.toFloat(); val h = height.toFloat()
        val labelH = 16f * dp
        val chartH = h - labelH
        // For example, stacks up to 40 and a reference value of 50 give 50 * 1.1 = 55, leaving 10%
        // headroom. A maximum of zero or below becomes 1.1, so the divisions below never divide by
        // zero.
        val maxV = (bars.maxOf { it.bolt + it.uber }.let { m -> refLine?.let { maxOf(m, it) } ?: m })
            .let { (if (it <= 0f) 1f else it) * 1.1f }
        val barW = w / bars.size
        // With up to seven bars each bar fills 55% of its slot, and with more bars it fills 70%.
        val bw = barW * (if (bars.size <= 7) 0.55f else 0.7f)
        val radius = 4f * dp

        // baseline
        canvas.drawLine(0f, chartH, w, chartH, basePaint)

        bars.forEachIndexed { i, b ->
            val cx = i * barW + (barW - bw) / 2f
            val total = (b.bolt + b.uber) / maxV * chartH * grow
            // Stacks under half a pixel are skipped, so zero bars and bars at the start of the
            // animation draw only their label.
            if (total > 0.5f) {
                val top = chartH - total
                // stacked, rounded top corners via clip path
                path.reset()
                rect.set(cx, top, cx + bw, chartH)
                // The first four radii round the top-left and top-right corners, and the zero
                // radii keep the bottom square on the baseline.
                path.addRoundRect(rect, floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f), Path.Direction.CW)
                canvas.save(); canvas.clipPath(path)
                // Bolt fills from the baseline up, and uber fills from the stack top down to
                // bolt's top edge. The clip rounds only the top of the whole stack.
                val boltH = b.bolt / maxV * chartH * grow
                canvas.drawRect(cx, chartH - boltH, cx + bw, chartH, boltPaint)
                canvas.drawRect(cx, top, cx + bw, chartH - boltH, uberPaint)
                canvas.restore()
                // The outline reuses the clip path, so it matches the rounded shape exactly.
                if (highlight != null && i == highlight) canvas.drawPath(path, hiPaint)
            }
            // x label
            if (b.label.isNotEmpty() && (bars.size <= 7 || i % 4 == 0 || i == bars.size - 1)) {
                // With more than seven bars, only every fourth label and the last one are drawn.
                // For example, 12 bars get labels at indices 0, 4, 8 and 11.
                canvas.drawText(b.label, cx + bw / 2f, h - 4f * dp, textPaint)
            }
        }

        refLine?.let {
            // The reference line is not scaled by grow, so it stays fixed while the bars animate
            // up to it.
            val y = chartH - (it / maxV) * chartH
            canvas.drawLine(0f, y, w, y, refPaint)
            refLabel?.let { lbl -> canvas.drawText(lbl, w - 4f * dp, y - 4f * dp, refTextPaint) }
        }
    }
}
