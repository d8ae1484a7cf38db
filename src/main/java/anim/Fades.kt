/*
 * Fade helpers for views: fadeIn drives the animator itself, while fadeOut only forwards to
 * AppConfig.hide.
 */
package anim

import android.view.View
import config.AppConfig

/** Fades this view in: it is made visible, then its alpha goes to 1 over [duration] ms. */
fun View.fadeIn(duration: Long = 300L, endAction: Runnable? = null) {
    animate().cancel()
    if (visibility != View.VISIBLE) {
        // Only a hidden view restarts from alpha 0; a visible, half-faded one continues from its
        // current alpha.
        alpha = 0f
        visibility = View.VISIBLE
    }
    animate().alpha(1f).setDuration(duration).withEndAction { endAction?.run() }.start()
}

/** Fades this view out over [duration] ms, hides it and runs [endAction]. */
fun View.fadeOut(duration: Long = 300L, endAction: Runnable? = null) = AppConfig.hide(this, 0L, endAction, duration)
