/*
 * Forwards keyboard dialog input to the activity as a command logged under KEYBOARD_TYPE, with the
 * command chosen by the kind fixed at construction.
 */
package jalvovio.startup

import app.analytics.AnalyticsEvent
import app.remote.command.VoiceCommandDeleteText
import app.remote.command.VoiceCommandKeyCode
import app.ui.devices.DialogBinder
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity

class KeyboardEditHandler(
    private val activity: SmartOnlineContainerActivity,
    private val kind: Int
) : (DialogBinder, Any) -> Unit {
    override fun invoke(binder: DialogBinder, value: Any) {
        when (kind) {
            // Kind 0 casts value to Number for a key code; any other kind casts it to String, so a
            // mismatched value throws ClassCastException.
            0 -> activity.sendCommand(VoiceCommandKeyCode((value as Number).toInt()),
                AnalyticsEvent.KEYBOARD_TYPE, null)

            else -> activity.sendCommand(VoiceCommandDeleteText(value as String),
                AnalyticsEvent.KEYBOARD_TYPE, null)
        }
    }
}
