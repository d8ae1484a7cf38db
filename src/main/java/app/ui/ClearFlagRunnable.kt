/*
 * Clears the owner's isAnimating flag when run, and every mode does the same.
 */
package app.ui

class ClearFlagRunnable(@JvmField val owner: AllAppsFragment, @JvmField val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> owner.isAnimating = false
            else -> owner.isAnimating = false
        }
    }
}
