/*
 * Press and release scale steps are kept separate, so a control stays shrunk until animateRelease
 * is called.
 */
package animations

import android.view.View

/** Shrinks a pressed control a little. */
fun animatePress(view: View) {
    view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100L).start()
}

/** Brings a released control back to its size. */
fun animateRelease(view: View) {
    view.animate().scaleX(1f).scaleY(1f).setDuration(100L).start()
}
