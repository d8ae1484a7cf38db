/*
 * Callback for a ButtonDialogView button, chosen by kind; only kind 0 is handled.
 */
package jalvovio.startup

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import ui.buttondialog.ButtonDialogView

/** The overlay-permission dialog's button (kind 0): the dialog goes and the permission's settings open. */
class OverlayDialogAction(
    private val activity: SmartOnlineContainerActivity,
    private val kind: Int,
) : (ButtonDialogView) -> Unit {
    override fun invoke(dialog: ButtonDialogView) {
        when (kind) {
            0 -> {
                dialog.dismiss()
                // The package: URI makes the settings page open on this app's own overlay entry.
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
                // If the settings screen can't be started, the failure is printed and swallowed;
                // the dialog is already gone.
                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    println(e)
                }
            }
        }
    }
}
