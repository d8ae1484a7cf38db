/*
 * Handles clicks according to mode. Mode 1 opens VoiceCommandExplainerActivity with two voice-flow
 * text lines, and only when the owning VoiceCommandView's dialog is in the recognizing state. Mode
 * 2 opens a web channel page through an ACTION_VIEW intent. Any other mode has no branch in the
 * when, so the click does nothing.
 */
package app.ui.devices

import app.main.ContentModel
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import app.tasks.MultiPurposeWorker
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.viewsused.IfYouNeedHelpView
import com.bravovik.remoteforandroidtv.voicecommand.states.appmodule.VoiceCommandExplainerActivity
import app.dialog.callback.DialogCallback
import app.dialog.state.RecognizingState
import app.dispatch2.VoiceCommandHost
import app.remote.ui3.VoiceCommandView
import voice.command.VersionBundle

/**
 * mode selects the owner cast: 1 VoiceCommandView, 2 IfYouNeedHelpView.
 */
class ClickListener(val owner : Any, val mode : Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            1 -> {
                // The cast throws ClassCastException when owner is not a VoiceCommandView, so mode
                // must match the owner's type.
                val view = owner as VoiceCommandView
                val mCb = view.callback
                // A view without a callback ignores the click.
                if (mCb != null) {
                    val holder = mCb as MultiPurposeWorker
                    // A null secondary, or any DialogCallback other than RecognizingState, fails
                    // the is-check below and nothing is launched.
                    val state = holder.secondary as DialogCallback?
                    if (state is RecognizingState) {
                        // A null host stays null through both nullable casts and skips the launch.
                        // A non-null host that is not a ContentModel throws here.
                        val mActivity = (holder.holder as VoiceCommandHost?) as ContentModel?
                        if (mActivity != null && RecognizingState.current() != null) {

                            // The two string resource ids are copied into an ArrayList<Any?>
                            // because that is the list type VersionBundle is built from.
                            val versions = arrayListOf(R.string.voice_flow_line_1, R.string.voice_flow_line_2)
                            val bundle = VersionBundle(ArrayList<Any?>(versions))
                            val intent = Intent(mActivity, VoiceCommandExplainerActivity::class.java)
                            intent.putExtra("versions_bundle", bundle)
                            mActivity.startActivity(intent)
                        }
                    }
                }
            }
            2 -> {
                val view = owner as IfYouNeedHelpView
                // The view's own context starts the activity, since this listener holds no
                // activity reference in this mode.
                val context = view.context
                val appId = "CHANNEL_ID_PLACEHOLDER"
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/$appId")))
                } catch (e : ActivityNotFoundException) {
                    // no app can open the link
                }
            }
        }
    }
}
