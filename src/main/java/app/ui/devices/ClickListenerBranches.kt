// Branches of app.ui.devices.ClickListener that no built caller constructs: 0 (DeviceAdapter's
// avatar pick; the avatar editor DeviceNicknameDialog is out of the build) and else (ImageDialog,
// out of the build). Moved out of ClickListener.kt; out of the build.
package app.ui.devices

import activities.ContentModel
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleCoroutineScope
import callbacks.CallbackHolder
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.viewsused.IfYouNeedHelpView
import com.bravovik.remoteforandroidtv.voicecommand.states.appmodule.VoiceCommandExplainerActivity
import hosts.VoiceHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import modules.AppModuleState
import ui.dialog.ImageDialog
import screens.HostScreen
import states.VoiceState
import app.remote.ui3.VoiceCommandView
import voice.command.VersionBundle

// when (kind) {
            0 -> {
                // owner must be a DeviceAdapter in this branch; any other type throws
                // ClassCastException.
                val adapter = owner as DeviceAdapter
                // single selection
                val position = (v.tag as? Int) ?: return
                // Reached only when the clicked view's tag is an Int. lastSelected is read before
                // it is overwritten below, so the old row can still be redrawn.
                val lastSelected = adapter.selectedPosition
                // Both the old and the new row are redrawn, so only one row shows the selected
                // background.
                if (lastSelected != null) { adapter.notifyItemChanged(lastSelected) }
                adapter.notifyItemChanged(position)
                // Clicking the row that is already selected notifies it twice and leaves it
                // selected.
                adapter.selectedPosition = position
                // Selection is already updated here, so a missing item or callback still leaves
                // the row highlighted.
                val selectedItem = adapter.items.getOrNull(position) ?: return
                // The adapter's callback must be a DeviceNicknameDialog, since the next line casts
                // it.
                val listener : AvatarClickListener = adapter.callback ?: return
                val dialog = listener as DeviceNicknameDialog
                // Each link of the chain ends the click quietly when it is null, but a wrong type
                // at any cast throws ClassCastException.
                val dialogCallback = dialog.callback ?: return
                // The save depends on the chain dialog, CallbackHolder, HostScreen. A null scope
                // skips the save silently.
                val screenCallback = ((dialogCallback as CallbackHolder).holder as HostScreen).callback
                val scope : LifecycleCoroutineScope? = screenCallback?.scope
                // saveDeviceName runs on the IO dispatcher, off the main thread, inside the
                // screen's lifecycle scope.
                scope?.launch(Dispatchers.IO) {
                    dialog.saveDeviceName(selectedItem)
                }
            }
            else -> {
                // Every kind other than 0 treats owner as an ImageDialog.
                val imageDialog = owner as ImageDialog
                // The OK callback runs before dismiss().
                imageDialog.userOnOkClick?.invoke(imageDialog)
                // dismiss() runs whether or not an OK callback is set.
                imageDialog.dismiss()
            }
// }
