/*
 * Suspend function object run in a coroutine scope. It stores the updated saved device on the IO
 * dispatcher and refreshes the search screen on Main, but only when the store reports a change.
 */
package search

import app.remote.devices.SavedDevicesStore
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A saved device found at a new address is stored with it, and the saved list redrawn. */
class SavedDeviceTask(
    private val activity: SearchActivityNew,
    private val savedDevice: SavedContactableDevice,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // updateDevice's Boolean result decides whether the list is redrawn.
        val saved = withContext(Dispatchers.IO) { SavedDevicesStore.instance.updateDevice(savedDevice) }
        // Switches to the main thread because updateDeviceList touches views.
        if (saved) withContext(Dispatchers.Main) { activity.updateDeviceList() }
    }
}
