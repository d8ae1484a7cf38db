/*
 * Waits 500 ms without blocking, then clears the fragment's isAnimating flag.
 */
package app.ui

import kotlinx.coroutines.delay

internal suspend fun delayResetCoroutine(presenter: AllAppsFragment) {
    delay(500L)
    presenter.isAnimating = false
}
