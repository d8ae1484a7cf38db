/*
 * Callbacks that a device search reports through. Every method has an empty default body, so an
 * implementer overrides only the events it handles.
 */
package search

import app.discovery.DiscoveredService
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice

/** Hears what a device search finds and how it goes; every call arrives on the main thread. */
interface SearchReporter {
    /** A service that belongs to no saved device. */
    fun onServiceFound(info: DiscoveredService?) {}

    /** A service of [savedDevice]; [addMac] tells that the device's address changed and was updated. */
    fun onSavedDeviceFound(info: DiscoveredService?, savedDevice: SavedContactableDevice, addMac: Boolean) {}

    /** A search that forgets what earlier ones reported has started. */
    fun onSearchReset() {}

    /** The search was stopped before its end. */
    fun onSearchCancelled() {}

    /**
     * How far the search has got, as a percentage; no range is checked here.
     */
    fun onSearchProgress(percent: Int) {}

    fun onSearchFailed() {}

    fun onSearchEnded() {}
}
