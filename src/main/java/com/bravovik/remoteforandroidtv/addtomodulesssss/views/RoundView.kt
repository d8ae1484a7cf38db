/*
 * Paints one anti-aliased circle on every draw, in a colour that setColor can change at any time.
 */
package com.bravovik.remoteforandroidtv.addtomodulesssss.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A filled dot (the red "new" badge): a circle in the view's bounds, red unless its colour is set. */
class RoundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }

    fun setColor(color: Int) {
        paint.color = color
        // Redraws at once, so the new colour shows without waiting for another layout pass.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is half the shorter side; a 40×20 view gets a radius 10 circle centred at
        // (20, 10).
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }
}
