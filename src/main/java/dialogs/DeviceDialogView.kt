/*
 * Builds the saved-device sheet from device and listener, which must be set before setup runs. It
 * routes each button to the listener after closing, and an optional Runnable hears when the sheet
 * has closed.
 */
package dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import databinding.DeviceDialogBinding
import popup.BaseView

/**
 * The sheet of a saved device: its name and address, a rename and a forget button. A button
 * closes the sheet and hands the device to [listener]; renaming is naming (positive) while the
 * device has no nickname, and changing the nickname (negative) once it has one.
 */
class DeviceDialogView(context: Context) : BaseView(context) {

    var device: SavedContactableDevice? = null
    var listener: DeviceDialogListener? = null
    private var dialogDidDismissed: Runnable? = null

    /** Which button closed the sheet (0: none). */
    @JvmField
    var inputResult = 0

    fun getInputResult(): Int = inputResult

    fun show(container: ViewGroup, replace: Boolean, addToBackStack: Boolean) = show(container, replace, addToBackStack, null)

    override fun getCrashUniqueIdentifier() = "bddv"

    override fun createBinding(): ViewBinding = DeviceDialogBinding.bind(View.inflate(context, R.layout.device_dialog, this))

    fun setDialogDidDismissed(callback: Runnable?) {
        dialogDidDismissed = callback
    }

    override fun setupViews() {
        val binding = binding as DeviceDialogBinding
        // Without a device, nothing is filled in or wired, so the buttons do nothing.
        val device = device ?: return
        // The title falls back from nickname to name to IP. For example, no nickname and a null
        // name shows the IP.
        binding.nameTv.text = device.nickname ?: device.name ?: device.ip
        binding.ipTv.text = device.ip
        binding.renameBtn.setOnClickListener {
            // The sheet closes before the listener runs. The device used is the one captured here,
            // so later changes to the field don't reach this click.
            dismiss(false, null)
            if (device.nickname == null) listener?.onPositive(this, device) else listener?.onNegative(this, device)
        }
        binding.forgetBtn.setOnClickListener { dismiss(false, null); listener?.onForget(this, device) }
    }

    override fun onClosed() {
        // Runs the callback set through setDialogDidDismissed, if there is one.
        dialogDidDismissed?.run()
    }
}
