// Out of the build (excluded in pom.xml): the branches of LayoutChangeListener that nothing in
// the build constructs. Kind 1 (Material Carousel layout manager) has no caller; the else branch
// (the slideshow music panel) is built only by the slideshow screen, which this version lacks.
package app.media

import android.view.View

import com.google.android.material.carousel.CarouselLayoutManager

import app.tasks.DispatchRunnable
import app.player.DialogListener

// when (kind) {
            1 -> {
                // Kind 1 expects a CarouselLayoutManager target; any other target throws
                // ClassCastException.
                val lm = target as CarouselLayoutManager
                // Posts only when at least one edge moved.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                // Posted so the layout manager work runs after the current layout pass rather than
                // inside it.
                view.post(DispatchRunnable(lm, 9)) } }
            else -> {
                // Every kind other than 1 treats the target as a DialogListener.
                val listener = target as DialogListener
                val newHeight = bottom - top
                // Only a height change matters; a move that keeps the height does nothing.
                if (newHeight != oldBottom - oldTop) {
                    val panel = listener.panel
                    // A missing panel or overlay leaves everything unchanged.
                    if (panel != null) {
                        val overlay = panel.overlayView()
                        if (overlay != null) {
                            // Fade the overlay in while the layout is shorter than it
                            val overlayHeight = overlay.height.toFloat()
                            val height = newHeight.toFloat()
                            if (height > overlayHeight) {
                                // A layout as tall as the overlay reaches the else branch and also
                                // gets 1.
                                overlay.alpha = 1.0f
                            } else {
                                // For example, a 150 px layout under a 300 px overlay gives alpha
                                // 0.5.
                                overlay.alpha = height / overlayHeight
                            } } } } }
// }
