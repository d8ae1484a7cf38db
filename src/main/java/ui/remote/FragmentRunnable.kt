/*
 * Runnable that reloads the fragment's last remote icon, whatever its id.
 */
package ui.remote

class FragmentRunnable(
    private val fragment: RemoteFragment,
    private val id: Int
) : Runnable {
    override fun run() {
        when (id) {
            else -> fragment.restoreLastRemoteIcon()
        }
    }
}
