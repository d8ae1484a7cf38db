/*
 * Callback contract for DeviceDialogView. Each method gets the dialog and the device it was
 * showing, and the view calls exactly one of the three per button press, after it has started
 * dismissing itself.
 */
package dialogs

import androidx.lifecycle.LifecycleCoroutineScope
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice

/**
 * Hears the buttons of a saved device's dialog: positive names a device that has no nickname yet,
 * negative changes the nickname it has, forget drops the device.
 */
interface DeviceDialogListener {
    fun onPositive(dialogView: DeviceDialogView, device: SavedContactableDevice)

    fun onNegative(dialogView: DeviceDialogView, device: SavedContactableDevice)

    fun onForget(dialogView: DeviceDialogView, device: SavedContactableDevice)

    /** The scope that the dialog's work runs in. */
    fun getScope(): LifecycleCoroutineScope?
}
