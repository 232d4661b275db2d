/*
 * Custom view that paints either a weekly day-by-hour score grid or a single 24-cell strip,
 * whichever setter ran last, since each setter clears the other mode's data. onMeasure picks a
 * fixed height from the active mode, and onDraw dispatches to drawGrid or drawStrip, which share
 * colorFor to turn scores into ramp colors. Grid taps are mapped back to a cell with the same
 * geometry drawGrid uses and reported through onCellTap as a column and a clock hour.
 */
package com.jalsarex.ui.dash

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.jalsarex.R
import com.jalsarex.stats.EventsDb
import kotlin.math.floor

/**
 * Heatmap with two modes. [setGrid] draws 7 day columns x 24 hour rows, indexed [day][hour],
 * with row 0 at 04:00. Scores 0-100 are mapped onto a ramp (dark #0E1420 to gold #F5A623);
 * invalid cells are drawn hatched.
 *
 * [setStrip] draws a single full-width row of 24 cells with a marker line at the given index.
 */
class HeatmapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * A cell with valid false is painted in the ramp's darkest color and hatched, whatever its
     * score, and taps on it are ignored.
     */
    data class Cell(val score: Int, val valid: Boolean)

    private val dp = resources.displayMetrics.density
    var onCellTap: ((day: Int, hour: Int) -> Unit)? = null

    /**
     * Once a setter has run, exactly one of grid and strip is non-null; with both null nothing is
     * drawn.
     */
    private var grid: Array<Array<Cell>>? = null
    private var strip: Array<Cell>? = null
    private var nowCol = -1
    private var nowRow = -1
    private var nowIndex = -1

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val hatch = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.dash_stroke)
        strokeWidth = 1f * dp
    }
    private val nowStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f * dp
        color = ContextCompat.getColor(context, R.color.dash_text)
    }
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.dash_dim)
        textSize = 9f * resources.displayMetrics.scaledDensity
        typeface = ResourcesCompat.getFont(context, R.font.inter_medium)
    }
    private val rect = RectF()
    private val ramp = intArrayOf(
        Color.parseColor("#0E1420"), Color.parseColor("#33301A"),
        Color.parseColor("#6B5518"), Color.parseColor("#A87C1C"), Color.parseColor("#F5A623")
    )

    private val days = arrayOf("L", "Ma", "Mi", "J", "V", "S", "D")

    private val gutter = 26f * dp
    private val gap = 2f * dp
    private val cellR = 2f * dp

    /**
     * todayCol is the column whose header is highlighted and currentHourRow is the row, not the
     * clock hour, of the outlined cell; requestLayout is needed because switching from strip mode
     * changes the measured height.
     */
    fun setGrid(cells: Array<Array<Cell>>, todayCol: Int, currentHourRow: Int) {
        grid = cells; strip = null; nowCol = todayCol; nowRow = currentHourRow
        requestLayout(); invalidate()
    }

    fun setStrip(cells: Array<Cell>, nowIdx: Int) {
        strip = cells; grid = null; nowIndex = nowIdx
        requestLayout(); invalidate()
    }

    /**
     * Example: score 60 gives t = 2.4, so i = 2 and f = 0.4, a blend 40% of the way from ramp[2]
     * to ramp[3]; score 100 gives t = 4, i is capped at 3 so ramp[i + 1] stays in range, and f = 1
     * yields exactly the last stop.
     */
    private fun colorFor(c: Cell): Int {
        if (!c.valid) return Color.parseColor("#0E1420")
        val t = c.score.coerceIn(0, 100) / 25f
        val i = t.toInt().coerceAtMost(3)
        val f = t - i
        val a = ramp[i]; val b = ramp[i + 1]
        val r = (Color.red(a) + (Color.red(b) - Color.red(a)) * f).toInt()
        val gg = (Color.green(a) + (Color.green(b) - Color.green(a)) * f).toInt()
        val bl = (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f).toInt()
        return Color.rgb(r, gg, bl)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Grid height is a 16dp header plus 24 rows of 11dp and 23 gaps of 2dp, 326dp in all; the
        // width is taken from the spec whatever its mode.
        val h = if (grid != null) (16f * dp + 24 * (11f * dp) + 23 * gap) else 22f * dp
        setMeasuredDimension(w, h.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val g = grid
        val s = strip
        if (g != null) drawGrid(canvas, g)
        else if (s != null) drawStrip(canvas, s)
    }

    private fun drawGrid(canvas: Canvas, g: Array<Array<Cell>>) {
        val w = width.toFloat()
        val headerH = 16f * dp
        // Six gaps separate the seven columns; at density 1 and 360px wide, cellW = (360 - 26 -
        // 12) / 7 = 46px.
        val cellW = (w - gutter - 6 * gap) / 7f
        val cellH = 11f * dp
        // day headers
        for (d in 0..6) {
            val x = gutter + d * (cellW + gap) + cellW / 2f
            labelPaint.textAlign = Paint.Align.CENTER
            labelPaint.color = ContextCompat.getColor(context,
                if (d == nowCol) R.color.dash_gold else R.color.dash_dim)
            canvas.drawText(days[d], x, 10f * dp, labelPaint)
        }
        // Reset because the header loop may have left the paint gold.
        labelPaint.color = ContextCompat.getColor(context, R.color.dash_dim)
        for (h in 0..23) {
            val y = headerH + h * (cellH + gap)
            if (h % 3 == 0) {
                labelPaint.textAlign = Paint.Align.RIGHT
                // row 0 is 04:00
                canvas.drawText(String.format("%02d", (h + EventsDb.DAY_START_HOUR) % 24), gutter - 6f * dp,
                    y + cellH - 2f * dp, labelPaint)
            }
            for (d in 0..6) {
                val x = gutter + d * (cellW + gap)
                rect.set(x, y, x + cellW, y + cellH)
                val cell = g[d][h]
                paint.color = colorFor(cell)
                canvas.drawRoundRect(rect, cellR, cellR, paint)
                if (!cell.valid) {
                    // diagonal hatching clipped to the cell
                    canvas.save()
                    // Clipping to the cell's bounds keeps the hatch lines out of neighbouring
                    // cells, and save/restore stops the clip from affecting later cells.
                    canvas.clipRect(rect)
                    // Each line rises at 45 degrees over a run of cellH, so starting one cellH
                    // left of the cell lets the first lines enter through the left edge and cover
                    // the lower-left corner; lines are spaced 5dp apart.
                    var hx = x - cellH
                    while (hx < x + cellW) {
                        canvas.drawLine(hx, y + cellH, hx + cellH, y, hatch)
                        hx += 5f * dp
                    }
                    canvas.restore()
                }
                // The outline is drawn after the fill and hatching so it sits on top.
                if (d == nowCol && h == nowRow) canvas.drawRoundRect(rect, cellR, cellR, nowStroke)
            }
        }
    }

    private fun drawStrip(canvas: Canvas, s: Array<Cell>) {
        val w = width.toFloat(); val h = height.toFloat()
        val cellW = (w - 23 * gap) / 24f
        for (i in 0..23) {
            val x = i * (cellW + gap)
            rect.set(x, 0f, x + cellW, h)
            paint.color = colorFor(s[i])
            canvas.drawRoundRect(rect, cellR, cellR, paint)
        }
        // marker through the middle of the current cell
        if (nowIndex in 0..23) {
            val x = nowIndex * (cellW + gap) + cellW / 2f
            canvas.drawLine(x, 0f, x, h, nowStroke)
        }
    }

    /**
     * Acts only on ACTION_UP; returning true in grid mode is what keeps the view receiving the
     * gesture after ACTION_DOWN.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val g = grid ?: return false
            val headerH = 16f * dp
            val cellW = (width - gutter - 6 * gap) / 7f
            val cellH = 11f * dp
            // Flooring assigns a tap in the gap after a cell to that cell, and a tap on the labels
            // left of or above the grid to no cell.
            val d = floor((event.x - gutter) / (cellW + gap)).toInt()
            val h = floor((event.y - headerH) / (cellH + gap)).toInt()
            // Invalid cells and taps outside the grid fire no callback, but performClick still
            // runs for every ACTION_UP in grid mode.
            if (d in 0..6 && h in 0..23 && g[d][h].valid) onCellTap?.invoke(d, (h + EventsDb.DAY_START_HOUR) % 24)
            performClick()
        }
        return grid != null
    }

    /**
     * Reports the click as handled after the base call dispatches any click listener and
     * accessibility event.
     */
    override fun performClick(): Boolean { super.performClick(); return true }
}
