/*
 * Icon swap animation, built from 150 ms scale steps chained through end actions.
 */
package anim

import android.view.View

/** Image swaps on an icon view. */
object ImageAnimator {
    /**
     * Shrinks [view] away, runs [change] (which sets the new image), grows it back and then runs
     * [then]; [times] swaps in a row.
     */
    fun swap(view: View, change: Runnable, then: Runnable, times: Int) {
        view.animate().scaleX(0f).scaleY(0f).setDuration(150L).withEndAction {
            change.run()
            view.animate().scaleX(1f).scaleY(1f).setDuration(150L).withEndAction {
                // Passes run one after another from end actions; times 3 runs change three times,
                // and 0 or less acts like 1.
                if (times > 1) swap(view, change, then, times - 1) else then.run()
            }.start()
        }.start()
    }
}
