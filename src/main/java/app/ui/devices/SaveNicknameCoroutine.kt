/*
 * Renames the dialog's device in the saved-device store on the IO dispatcher. Only if the store
 * reports success does it update the in-memory device, clear the device cache and notify the
 * callback on the main thread.
 */
package app.ui.devices

import cache.DeviceCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.remote.devices.SavedDevicesStore

suspend fun DeviceNicknameDialog.saveNickname(nick: String) {
    val savedDevice = device ?: return
    val store = SavedDevicesStore.instance
    val isSaved = withContext(Dispatchers.IO) {
        store.renameDevice(nick, savedDevice)
    }

    if (isSaved) {
        // Unlike saveDeviceName, the nickname is applied only after the store succeeds, so a
        // failed rename leaves the device object unchanged.
        savedDevice.setNickname(nick)
        // Every cache entry is dropped, not just this device's.
        DeviceCache.instance.entries.clear()
        withContext(Dispatchers.Main) {
            callback?.onNicknameEdited()
        }
    }
}
