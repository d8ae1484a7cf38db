/*
 * Runs one of three actions chosen by kind. Kind 0 reveals a view in a circle over durationMs,
 * kind 1 passes holder and durationMs to the audio dispatcher's e, and any other kind passes them
 * to the preload source's c; holder must match the kind's cast.
 */
package app.ui.animation

import android.view.View
import android.view.ViewAnimationUtils
import androidx.core.view.isVisible
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.source.preload.PreloadMediaSource
import kotlin.math.max

class ActionRunnable(
    val holder: Any,
    val durationMs: Long,
    val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Circular reveal from the view's center.
                val view = holder as View
                // createCircularReveal throws on a detached view, so such a view is left
                // untouched.
                if (!view.isAttachedToWindow) return
                view.isVisible = true
                // The center is in the view's own coordinates, as createCircularReveal takes it.
                val cx = view.width / 2
                val cy = view.height / 2
                // A 200 by 100 view grows from (100, 50) to radius 200.
                ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, max(view.width, view.height).toFloat()).apply {
                    duration = durationMs
                }.start()
            }
            1 -> AudioRendererEventListener.EventDispatcher.e(
                holder as AudioRendererEventListener.EventDispatcher,
                durationMs,
            )
            else -> PreloadMediaSource.c(holder as PreloadMediaSource, durationMs)
        }
    }
}
