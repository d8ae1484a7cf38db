/*
 * Shrinks a tapped view and restores it; the callback waits for both 80 ms steps, because the
 * second scale starts in the first one's end action.
 */
package anim

import android.view.View

/** A tap's press: [view] shrinks a little and comes back, then [end] runs. */
fun animateClick(view: View, end: () -> Unit) {
    view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80L).withEndAction {
        view.animate().scaleX(1f).scaleY(1f).setDuration(80L).withEndAction { end() }.start()
    }.start()
}
