package jalvovio.startup

import app.analytics.AnalyticsEvent
import app.remote.command.VoiceCommandSendText
import app.ui.devices.DialogBinder
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity

/**
 * Only the newly typed key is sent, as a VoiceCommandSendText tracked under KEYBOARD_TYPE.
 */
class KeyboardKeyHandler(private val activity: SmartOnlineContainerActivity) : (DialogBinder, String, String) -> Unit {
    override fun invoke(binder: DialogBinder, newKey: String, fullString: String) {
         activity.sendCommand(
                    VoiceCommandSendText(newKey),
                    AnalyticsEvent.KEYBOARD_TYPE,
                    null)
    }
}
