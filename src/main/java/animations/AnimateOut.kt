/*
 * Fades a view out; it ends INVISIBLE, so it keeps its layout space.
 */
package animations

import android.view.View

/** Fades this view out over [duration] ms, hides it and runs [then]. */
fun View.animateOut(duration: Long, then: Runnable?) {
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = View.INVISIBLE
        then?.run()
    }.start()
}
