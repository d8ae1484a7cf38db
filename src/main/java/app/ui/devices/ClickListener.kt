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

/**
 * mode selects the owner cast: 0 DeviceAdapter, 1 VoiceCommandView, 2 IfYouNeedHelpView, anything
 * else ImageDialog.
 */
class ClickListener(val owner : Any, val mode : Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val adapter = owner as DeviceAdapter
                // single selection
                val position = (v.tag as? Int) ?: return
                val lastSelected = adapter.selectedPosition
                // Both the old and the new row are redrawn, so only one row shows the selected
                // background.
                if (lastSelected != null) { adapter.notifyItemChanged(lastSelected) }
                adapter.notifyItemChanged(position)
                adapter.selectedPosition = position
                // Selection is already updated here, so a missing item or callback still leaves
                // the row highlighted.
                val selectedItem = adapter.items.getOrNull(position) ?: return
                val listener : AvatarClickListener = adapter.callback ?: return
                val dialog = listener as DeviceNicknameDialog
                val dialogCallback = dialog.callback ?: return
                // The save depends on the chain dialog, CallbackHolder, HostScreen. A null scope
                // skips the save silently.
                val screenCallback = ((dialogCallback as CallbackHolder).holder as HostScreen).callback
                val scope : LifecycleCoroutineScope? = screenCallback?.scope
                scope?.launch(Dispatchers.IO) {
                    dialog.saveDeviceName(selectedItem)
                }
            }
            1 -> {
                val view = owner as VoiceCommandView
                val mCb = view.callback
                if (mCb != null) {
                    val holder = mCb as CallbackHolder
                    val state = holder.secondary as VoiceState?
                    if (state is AppModuleState) {
                        val mActivity = (holder.holder as VoiceHost?) as ContentModel?
                        if (mActivity != null && AppModuleState.current() != null) {

                            val versions = arrayListOf(R.string.voice_flow_line_1, R.string.voice_flow_line_2)
                            val bundle = VersionBundle()
                            bundle.versions = versions
                            val intent = Intent(mActivity, VoiceCommandExplainerActivity::class.java)
                            // The explainer receives the two voice flow line string ids under
                            // "versions_bundle".
                            intent.putExtra("versions_bundle", bundle)
                            mActivity.startActivity(intent)
                        }
                    }
                }
            }
            2 -> {
                val view = owner as IfYouNeedHelpView
                val context = view.context
                val appId = "CHANNEL_ID_PLACEHOLDER"
                // startActivity throws when nothing handles ACTION_VIEW. The click is then
                // ignored.
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/$appId")))
                } catch (e : ActivityNotFoundException) {
                    // no app can open the link
                }
            }
            else -> {
                val imageDialog = owner as ImageDialog
                // The OK callback runs before dismiss().
                imageDialog.userOnOkClick?.invoke(imageDialog)
                imageDialog.dismiss()
            }
        }
    }
}
