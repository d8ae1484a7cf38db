package jalvovio.startup

import analytics.AnalyticsEvent
import commands.TextCommand
import keyboard.DialogBinder
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity

/**
 * Only the newly typed key is sent, as a TextCommand tracked under KEYBOARD_TYPE.
 */
class KeyboardKeyHandler(private val activity: SmartOnlineContainerActivity) : (DialogBinder, String, String) -> Unit {
    override fun invoke(binder: DialogBinder, newKey: String, fullString: String) {
         activity.sendCommand(
                    TextCommand(newKey),
                    AnalyticsEvent.KEYBOARD_TYPE,
                    null)
    }
}
