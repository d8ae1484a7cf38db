package jalvovio.startup

import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import app.remote.devices.SavedDevicesStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a single saved [device] in the background using [SavedDevicesStore.instance].
 */
suspend fun SavedDeviceCoroutine(device: SavedContactableDevice) {
    // The store instance is read on the caller's dispatcher, before the switch.
    val store = SavedDevicesStore.instance
    // loadDevice runs on the IO pool, off the caller's thread.
    withContext(Dispatchers.IO) { loadDevice(store, device) }
}
