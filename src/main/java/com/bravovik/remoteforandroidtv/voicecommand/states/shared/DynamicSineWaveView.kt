/*
 * Draws every stored wave each frame, from its own parameters and the time elapsed since
 * startTime. Nothing animates until a caller posts animationRunnable. Each run then invalidates
 * the view and schedules itself again. Resetting startTime moves every wave back to its starting
 * phase.
 */
package com.bravovik.remoteforandroidtv.voicecommand.states.shared

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import kotlin.math.PI
import kotlin.math.sin

/**
 * The moving sine waves of the voice dialog. Each wave added by [addWave] is drawn across the
 * view; [animationRunnable] redraws them and posts itself for the next frame, so removing it from
 * the view's callbacks stops the animation. [startTime] is where the waves' phase counts from.
 */
class DynamicSineWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * Each wave keeps its own paint, so waves can differ in colour.
     */
    private class Wave(val amplitude: Float, val frequency: Float, val phase: Float, val speed: Float, val paint: Paint)

    private val waves = ArrayList<Wave>()
    /**
     * One path is reused and reset for each wave, so no path is allocated per frame.
     */
    private val path = Path()

    var startTime: Long = SystemClock.uptimeMillis()

    val animationRunnable: Runnable = object : Runnable {
        override fun run() {
            invalidate()
            ViewCompat.postOnAnimation(this@DynamicSineWaveView, this)
        }
    }

    /**
     * [amplitude] is a share of half the view's height, [frequency] the periods across its width,
     * [phase] a share of a period, [speed] the periods per second the wave moves by.
     */
    fun addWave(amplitude: Float, frequency: Float, phase: Float, speed: Float, color: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            // A 2 dp stroke, scaled by screen density.
            strokeWidth = 2f * resources.displayMetrics.density
            this.color = color
        }
        waves.add(Wave(amplitude, frequency, phase, speed, paint))
        // Redraws at once, so a new wave appears even while the animation loop is stopped.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A zero-sized view draws nothing, which also avoids dividing by a zero width.
        if (width == 0 || height == 0) return
        val mid = height / 2f
        // Elapsed seconds as a fraction; 1500 ms gives 1.5.
        val seconds = (SystemClock.uptimeMillis() - startTime) / 1000f
        for (wave in waves) {
            path.reset()
            // Samples every 4 px, and the right edge is reached only when the width is a multiple
            // of 4; a width of 10 samples 0, 4 and 8.
            for (x in 0..width step 4) {
                // Frequency 2 at half the width, with phase and time at 0, gives 2π, where the
                // sine is 0.
                val angle = 2 * PI * (wave.frequency * x / width + wave.phase + wave.speed * seconds)
                // Amplitude 1 reaches the top and bottom edges; since screen y grows downward, a
                // positive sine bends the wave down.
                val y = mid + wave.amplitude * mid * sin(angle).toFloat()
                if (x == 0) path.moveTo(x.toFloat(), y) else path.lineTo(x.toFloat(), y)
            }
            canvas.drawPath(path, wave.paint)
        }
    }
}
