/*
 * A click handler that ignores every view passed to it.
 */
package slideshow

import android.view.View

internal object ViewClickIgnorer : (View) -> Unit {
    override fun invoke(v: View) {}
}
