/*
 * Wraps a Runnable and runs it on run(), whatever the mode.
 */
package app.bottomdialog

class CompletionRunnable(val completion: Runnable, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> completion.run()
            else -> completion.run()
        }
    }

}
