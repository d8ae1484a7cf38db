/*
 * Posts action through View.postDelayed, with 300 ms as the default delay.
 */
package views

import android.view.View

/** Runs [action] on this view's thread after [delayMillis]. */
fun View.runDelayed(delayMillis: Long = 300L, action: () -> Unit) {
    postDelayed(action, delayMillis)
}
