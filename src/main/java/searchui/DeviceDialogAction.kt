/*
 * Handles the confirm tap. It closes the confirmation, opens an input dialog, saves the entered
 * nickname on an IO coroutine, and then refreshes the list on the main thread.
 */
package searchui

import android.view.ViewGroup
import app.bridge.ComponentWrapper
import app.dialogs.InputDialog
import app.remote.devices.SavedDevicesStore
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import databinding.InputDialogBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.dialog.CheckboxDialog

/**
 * The OK of a saved device's name confirmation ([positive]: naming it, else changing its name):
 * asks for the nickname and stores it, then redraws the search screen's saved list.
 */
class DeviceDialogAction(
    private val wrapper: ComponentWrapper,
    private val positive: Boolean,
    private val device: SavedContactableDevice,
    private val root: ViewGroup,
) : (CheckboxDialog) -> Unit {

    override fun invoke(dialog: CheckboxDialog) {
        // Closed first, so only the input dialog stays on screen.
        dialog.dismiss()
        val input = InputDialog(root.context)
        val binding = input.binding as InputDialogBinding
        binding.titleTV.setText(R.string.set_device_name)
        // Shows the current label: the nickname, else the name, else the address.
        binding.messageTV.text = device.nickname ?: device.name ?: device.ip
        // OK closes the input dialog first. The rename then runs on an IO coroutine only if the
        // wrapper has a scope; without one nothing is saved.
        input.userOnPositiveBtnClick = { inputDialog, nickname ->
            inputDialog.dismiss()
            wrapper.getScope()?.launch(Dispatchers.IO) {
                if (SavedDevicesStore.instance.renameDevice(nickname, device)) {
                    // Only a true result from the store updates the in-memory nickname and redraws
                    // the list; false leaves both as they are.
                    device.setNickname(nickname)
                    withContext(Dispatchers.Main) { (wrapper.payload as? SearchActivityNew)?.updateDeviceList() }
                }
            }
        }
        input.show(root)
    }
}
