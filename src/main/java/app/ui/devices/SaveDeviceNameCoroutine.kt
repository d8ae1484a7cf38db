/*
 * Saves the chosen avatar. It copies the avatar's name onto the dialog's device, writes the device
 * to the saved-device store on the IO dispatcher, and notifies the callback on the main thread
 * only when the store reports success.
 */
package app.ui.devices

import avatars.AvatarItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.remote.devices.SavedDevicesStore

suspend fun DeviceNicknameDialog.saveDeviceName(selectedAvatarItem: AvatarItem) {
    // The device is read once into a local, so a dismiss that nulls the field mid-save does not
    // affect this call.
    val savedDevice = device ?: return
    // The name is set before the store update, so the in-memory device keeps the new avatar name
    // even if updateDevice returns false.
    savedDevice.setAvatarName(selectedAvatarItem.name)
    val store = SavedDevicesStore.instance
    val isSaved = withContext(Dispatchers.IO) {
        store.updateDevice(savedDevice)
    }

    if (isSaved) {
        withContext(Dispatchers.Main) {
            callback?.onNicknameEdited()
        }
    }
}
