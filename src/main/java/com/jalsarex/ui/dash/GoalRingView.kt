/*
 * Draws a 270° progress ring that is open at the bottom, starting at 135° and filled in proportion
 * to current over target. setProgress clamps that ratio and records whether the goal is reached.
 * It then either sets fraction directly or animates it over 600 ms from its present value, so
 * repeated calls continue from where the ring already is. onMeasure forces a square of at least
 * 72dp, which is why onDraw uses the width for both axes. Until the goal is reached, the arc uses
 * a sweep gradient rotated to begin with the arc; once reached, it turns solid doneColor and a
 * check mark appears at the arc's end.
 */
package com.jalsarex.ui.dash

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import com.jalsarex.R
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * Daily-goal progress ring: track + gradient progress arc.
 * The SweepGradient is built from the view's center. Animates transitions.
 * Turns a solid color with a check mark when reached.
 */
class GoalRingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val dp = resources.displayMetrics.density
    private val stroke = 10f * dp

    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeWidth = stroke
    }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeWidth = stroke
    }
    private val check = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
        strokeWidth = 2.5f * dp
    }
    private val bounds = RectF()

    private var fraction = 0f   // animated 0..1
    /**
     * True only when target is positive and current has reached it. It is set at once, even while
     * fraction is still animating.
     */
    private var done = false
    private var anim: ValueAnimator? = null

    /**
     * The public colors are read on each onDraw, so changes show up on the next redraw.
     */
    var trackColor: Int = ContextCompat.getColor(context, R.color.dash_stroke)
    var startColor: Int = ContextCompat.getColor(context, R.color.dash_gold)
    var endColor: Int = ContextCompat.getColor(context, R.color.dash_gold2)
    var doneColor: Int = ContextCompat.getColor(context, R.color.dash_green)

    fun setProgress(current: Float, target: Float, animate: Boolean = true) {
        // For example, current 3 and target 4 give 0.75. A target of zero or below gives an empty
        // ring.
        val f = if (target <= 0f) 0f else (current / target).coerceIn(0f, 1f)
        done = target > 0f && current >= target
        anim?.cancel()
        if (!animate) { fraction = f; invalidate(); return }
        // Starting from the current fraction means an interrupted animation continues smoothly
        // instead of jumping.
        anim = ValueAnimator.ofFloat(fraction, f).apply {
            duration = 600
            interpolator = DecelerateInterpolator()
            addUpdateListener { fraction = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val def = (72 * dp).toInt()
        // coerceAtLeast raises even a tighter parent limit to 72dp. The smaller side is then used
        // so the view stays square.
        val w = resolveSize(def, widthSpec).coerceAtLeast(def)
        val h = resolveSize(def, heightSpec).coerceAtLeast(def)
        val s = min(w, h)
        setMeasuredDimension(s, s)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        // Insetting by half the stroke plus 1dp keeps the thick round-capped stroke inside the
        // view.
        val inset = stroke / 2f + 1f * dp
        bounds.set(inset, inset, w - inset, w - inset)
        val startAngle = 135f
        val sweepTotal = 270f

        // track
        track.color = trackColor
        canvas.drawArc(bounds, startAngle, sweepTotal, false, track)
        // With no progress, only the track is drawn.
        if (fraction <= 0f) return

        if (done) {
            arc.shader = null
            arc.color = doneColor
        } else {
            val cx = w / 2f
            val shader = SweepGradient(cx, cx,
                intArrayOf(startColor, endColor, startColor), floatArrayOf(0f, 0.75f, 1f))
            val m = Matrix()
            m.setRotate(startAngle, cx, cx) // arc starts at 135°
            shader.setLocalMatrix(m)
            arc.shader = shader
        }
        canvas.drawArc(bounds, startAngle, sweepTotal * fraction, false, arc)

        if (done) {
            // small check mark at the end of the arc once the goal is hit
            val cx = w / 2f
            // This equals w / 2 minus the inset, which is the radius of the stroke's centerline.
            val r = (w - stroke) / 2f - dp
            // end of arc point for the checkmark placement
            val a = Math.toRadians((startAngle + sweepTotal * fraction).toDouble())
            // Angles run clockwise from the positive x axis because canvas y points down. At full
            // progress the angle is 405°, which is the lower-right point at 45°.
            val ex = cx + r * cos(a).toFloat()
            val ey = cx + r * sin(a).toFloat()
            // The mark is drawn in the background color so it stands out against the solid arc.
            check.color = ContextCompat.getColor(context, R.color.dash_bg)
            val s = 2.2f * dp
            // Two strokes of length about s form a check centered on the arc's end point.
            canvas.drawLine(ex - s, ey, ex - s * 0.2f, ey + s * 0.8f, check)
            canvas.drawLine(ex - s * 0.2f, ey + s * 0.8f, ex + s, ey - s * 0.7f, check)
        }
    }
}
