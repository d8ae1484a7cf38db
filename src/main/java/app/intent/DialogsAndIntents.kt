/*
 * Static helpers for Java callers: an e-mail compose intent and device sheets.
 * showContDeviceDialog wraps createDeviceDialog, and turns each button into a stored result
 * followed by one Runnable.
 */
package app.intent

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import androidx.lifecycle.LifecycleCoroutineScope
import dialogs.DeviceDialogListener
import dialogs.DeviceDialogView

/** Builds the app's dialogs and intents. */
object DialogsAndIntents {

    /** Opens the e-mail app with a message to [to] with [subject] and [body], ready to send. */
    @JvmStatic
    fun compose(context: Context, to: Array<String>, subject: String, body: String) {
        // SENDTO with a bare "mailto:" limits the choice to e-mail apps; the recipients travel in
        // EXTRA_EMAIL, not in the URI.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, to)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, body)
        context.startActivity(intent)
    }

    /**
     * The sheet of a saved [device] whose buttons go to [listener]; with [dismissOnTap] a tap beside
     * it closes it. [flags] only says which arguments the caller left at their defaults.
     */
    @JvmStatic
    fun createDeviceDialog(
        context: Context,
        device: ContactableDevice,
        dismissOnTap: Boolean,
        flags: Int,
        listener: DeviceDialogListener,
    ): DeviceDialogView = DeviceDialogView(context).also {
        // A device that is not a SavedContactableDevice is stored as null.
        it.device = device as? SavedContactableDevice
        it.dismissOnTap = dismissOnTap
        it.listener = listener
    }

    /**
     * The sheet of the connected [device] on a remote screen. A button closes it and is kept as
     * its input result (1: rename, 2: forget, which leaves the screen); [listener] runs then.
     */
    @JvmStatic
    fun showContDeviceDialog(
        context: Context,
        device: ContactableDevice,
        dismissOnTap: Boolean,
        flags: Int,
        listener: Runnable,
    ): DeviceDialogView = createDeviceDialog(context, device, dismissOnTap, flags, object : DeviceDialogListener {
        override fun onPositive(dialogView: DeviceDialogView, device: SavedContactableDevice) = picked(dialogView, 1)

        override fun onNegative(dialogView: DeviceDialogView, device: SavedContactableDevice) = picked(dialogView, 1)

        override fun onForget(dialogView: DeviceDialogView, device: SavedContactableDevice) = picked(dialogView, 2)

        override fun getScope(): LifecycleCoroutineScope? = null

        // inputResult is set before listener runs, so the listener can read the button just
        // pressed. The Runnable gets no argument and has only inputResult to go by.
        private fun picked(dialogView: DeviceDialogView, result: Int) {
            dialogView.inputResult = result
            listener.run()
        }
    })
}
