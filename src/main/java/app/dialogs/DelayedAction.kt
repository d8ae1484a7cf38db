/*
 * Runnable for ConnectingView: kind 0 refreshes the icon if the view is still connecting, and
 * other kinds show the view animated.
 */
package app.dialogs

class DelayedAction(val owner: ConnectingView, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> ConnectingView.refreshIfConnecting(owner)
            else -> owner.showAnimated(null)
        }
    }
}
