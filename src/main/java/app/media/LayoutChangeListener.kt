package app.media

import android.view.View

import com.google.android.material.carousel.CarouselLayoutManager

import app.tasks.DispatchRunnable
import app.player.DialogListener

/**
 * One class serves three targets. kind decides how target is cast, so the two must be chosen
 * together when the listener is created.
 */
class LayoutChangeListener(private val target: Any, private val kind: Int) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        when (kind) {
            0 -> {
                val fragment = target as CastMediaFragment
                // Only height changes count here. Width-only or position-only changes are ignored.
                if (bottom - top != oldBottom - oldTop) {
                    fragment.onLayoutHeightChanged() } }
            1 -> {
                val lm = target as CarouselLayoutManager
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                // Posted so the layout manager work runs after the current layout pass rather than
                // inside it.
                view.post(DispatchRunnable(lm, 9)) } }
            else -> {
                val listener = target as DialogListener
                val newHeight = bottom - top
                if (newHeight != oldBottom - oldTop) {
                    val panel = listener.panel
                    if (panel != null) {
                        val overlay = panel.overlayView()
                        if (overlay != null) {
                            // Fade the overlay in while the layout is shorter than it
                            val overlayHeight = overlay.height.toFloat()
                            val height = newHeight.toFloat()
                            if (height > overlayHeight) {
                                overlay.alpha = 1.0f
                            } else {
                                // For example, a 150 px layout under a 300 px overlay gives alpha
                                // 0.5.
                                overlay.alpha = height / overlayHeight
                            } } } } }
        }
    }
}
