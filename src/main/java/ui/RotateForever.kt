/*
 * Starts an endless, linear spin of the view about its centre, with both pivots at half its size.
 * Another startAnimation also replaces the spin.
 */
package ui

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

/** Turns this view round its centre, once a second, until its animation is cleared. */
fun View.rotateForever() {
    val rotation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    rotation.duration = 1000L
    rotation.interpolator = LinearInterpolator()
    rotation.repeatCount = Animation.INFINITE
    startAnimation(rotation)
}
