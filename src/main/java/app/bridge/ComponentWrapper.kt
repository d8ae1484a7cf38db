package app.bridge

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import com.bravovik.remoteforandroidtv.search.SearchActivityNew
import app.ui.dialogs.DialogFactory
import dialogs.DeviceDialogListener
import dialogs.DeviceDialogView
import searchui.DeviceDialogAction
import app.remote.devices.SavedDevicesStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One class playing many roles: [kind] selects the role of an instance and
 * [payload] holds the object that role works on.
 */
class ComponentWrapper : DeviceDialogListener {

    @JvmField
    val kind: Int

    @JvmField
    var payload: Any?

    constructor(payload: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
    }

    fun showDeviceDialog(positive: Boolean, device: SavedContactableDevice) {
        val host = payload as SearchActivityNew?
        if (host != null) {
            val root = host.binding.container
            if (root != null) {
                val context = root.context
                DialogFactory.createNicknameDialog(
                    context, positive, device.nickname,
                    DeviceDialogAction(this, positive, device, root)
                ).apply { dismissOnTap = false }.show(root)
                return
            }
        }
    }

    /**
     * The scope of the search host. A null host gives a null scope.
     */
    override fun getScope(): LifecycleCoroutineScope? = when (kind) {
        else -> {
            val host = payload as SearchActivityNew?
            if (host != null) host.lifecycleScope else null
        }
    }

    override fun onPositive(dialogView: DeviceDialogView, device: SavedContactableDevice) {
        // The search host's dialogs go through showDeviceDialog.
        when (kind) {
            else -> showDeviceDialog(true, device)
        }
    }

    override fun onNegative(dialogView: DeviceDialogView, device: SavedContactableDevice) {
        when (kind) {
            else -> showDeviceDialog(false, device)
        }
    }

    /** Forgets the device off the main thread, then redraws the search screen's saved list. */
    override fun onForget(dialogView: DeviceDialogView, device: SavedContactableDevice) {
        val host = payload as SearchActivityNew? ?: return
        host.lifecycleScope.launch(Dispatchers.IO) {
            if (SavedDevicesStore.instance.forgetDevice(device)) withContext(Dispatchers.Main) { host.updateDeviceList() }
        }
    }
}