/*
 * Reads and rewrites the whole list as one Gson JSON string on every call. The object's lock keeps
 * each read-modify-write from interleaving with another.
 */
package app.storage

import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bumptech.glide.d
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Keeps the saved devices in the app's preferences, as a JSON list. */
object SavedDevicesPrefs {
    private const val KEY = "saved_devices"
    private val gson = Gson()

    @JvmStatic
    @Synchronized
    fun loadDevices(): List<SavedContactableDevice> {
        // No stored string gives an empty list.
        val json = d.p().getString(KEY, null) ?: return emptyList()
        // The TypeToken keeps the element type, so Gson builds SavedContactableDevice objects
        // rather than maps.
        return gson.fromJson(json, object : TypeToken<List<SavedContactableDevice>>() {}.type)
    }

    /** Stores [device], replacing the stored one with its id; returns whether it was written. */
    @JvmStatic
    @Synchronized
    fun saveDevice(device: SavedContactableDevice): Boolean {
        // The device goes last, so saving an id that is already stored moves it to the end.
        val devices = loadDevices().filter { it.id != device.id } + device
        return d.p().prefs.edit().putString(KEY, gson.toJson(devices)).commit()
    }

    /** Removes the stored device with [device]'s id; returns whether the list was written. */
    @JvmStatic
    @Synchronized
    fun removeDevice(device: SavedContactableDevice): Boolean {
        val devices = loadDevices().filter { it.id != device.id }
        return d.p().prefs.edit().putString(KEY, gson.toJson(devices)).commit()
    }
}
