/*
 * Runnable that calls startDiscovery(false) on the search screen held in the wrapper's payload.
 */
package search

import app.bridge.ComponentWrapper
import com.bravovik.remoteforandroidtv.search.SearchActivityNew

/**
 * Runs when a device dialog of the search screen is gone ([kind] 4): the screen, which stopped
 * listening while the dialog showed, searches again.
 */
class DialogCallback(private val owner: ComponentWrapper, private val kind: Int) : Runnable {
    /**
     * A payload that is null or of another type makes run do nothing.
     */
    override fun run() {
        (owner.payload as? SearchActivityNew)?.startDiscovery(false)
    }
}
