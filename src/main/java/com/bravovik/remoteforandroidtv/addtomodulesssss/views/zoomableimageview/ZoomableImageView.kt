/*
 * Pinch gestures go to a ScaleGestureDetector, whose callback multiplies a running zoom and
 * applies it as the view's scale. Every finger lift is also compared with the previous lift's time
 * to detect a double tap. The zoom and lastTap fields carry that state between touch events.
 */
package com.bravovik.remoteforandroidtv.addtomodulesssss.views.zoomableimageview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/** An image view that a pinch zooms in and out (1x to 4x); a double tap resets it. */
class ZoomableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private var zoom = 1f
    private var lastTap = 0L

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The zoom is cumulative and clamped; a zoom of 3 times a factor of 1.5 gives 4.5,
            // stored as 4.
            zoom = (zoom * detector.scaleFactor).coerceIn(1f, 4f)
            scaleX = zoom
            scaleY = zoom
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            // Any two lifts less than 300 ms apart count, including the end of a pinch, and they
            // reset the zoom to 1.
            if (event.eventTime - lastTap < 300L) {
                zoom = 1f
                scaleX = 1f
                scaleY = 1f
            }
            lastTap = event.eventTime
        }
        // Always consuming the touch keeps the rest of the gesture coming to this view after DOWN.
        return true
    }
}
