/*
 * Custom view that draws a pill-shaped bar whose width is shared among segments by value.
 * setSegments stores the colors at once and drives the shown values, directly or through an
 * animator. onDraw reads those values each frame to lay out the visible segments left to right
 * over the track.
 */
package com.jalsarex.ui.dash

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.jalsarex.R

/**
 * Rounded bar split into segments proportional to their values, with 2dp gaps, clipped to the
 * rounded track (track = dash_stroke). When the segment count is unchanged, value changes are
 * animated over 300ms with all segments moving together.
 */
class SplitBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    data class Seg(val value: Float, val color: Int)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clip = Path()
    private val rect = RectF()
    private val gap = 2f * resources.displayMetrics.density
    var trackColor: Int = ContextCompat.getColor(context, R.color.dash_stroke)

    private var segs: List<Seg> = emptyList()
    private var shown: FloatArray = floatArrayOf()
    private var anim: ValueAnimator? = null

    fun setSegments(newSegs: List<Seg>, animate: Boolean = true) {
        // Copying shown rather than the old targets lets a call made mid-animation continue from
        // what is on screen.
        val from = shown.copyOf()
        val target = FloatArray(newSegs.size) { newSegs[it].value }
        segs = newSegs
        // With a different segment count, old and new values cannot be paired, so the bar jumps
        // straight to the targets.
        if (!animate || from.size != target.size) { anim?.cancel(); shown = target; invalidate(); return }
        anim?.cancel()
        anim = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            addUpdateListener {
                val f = it.animatedValue as Float
                shown = FloatArray(target.size) { i -> from[i] + (target[i] - from[i]) * f }
                invalidate()
            }
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = (8 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h)
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val radius = h / 2f
        clip.reset()
        rect.set(0f, 0f, w, h)
        // A radius of half the height makes both ends fully round, and the path is rebuilt on each
        // draw so it follows size changes.
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        paint.color = trackColor
        canvas.drawRect(0f, 0f, w, h, paint)
        val total = shown.sum()
        // With a zero total only the track is painted, which also avoids dividing by zero below.
        if (total > 0f) {
            val visible = shown.count { it > 0f }
            // Zero or negative values are skipped, and only gaps between visible segments are
            // subtracted: width 100px, gap 2 and shown [1, 3, 0] give usable 98 and widths 24.5
            // and 73.5, starting at 0 and 26.5.
            val usable = w - gap * (visible - 1).coerceAtLeast(0)
            var x = 0f
            shown.forEachIndexed { i, v ->
                if (v > 0f) {
                    val sw = usable * (v / total)
                    paint.color = segs[i].color
                    canvas.drawRect(x, 0f, x + sw, h, paint)
                    x += sw + gap
                }
            }
        }
        canvas.restore()
    }
}
