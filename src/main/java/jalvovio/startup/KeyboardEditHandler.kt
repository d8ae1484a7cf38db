package jalvovio.startup

import analytics.AnalyticsEvent
import commands.CursorPositionCommand
import commands.TextAfterDeleteCommand
import keyboard.DialogBinder
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity

class KeyboardEditHandler(
    private val activity: SmartOnlineContainerActivity,
    private val kind: Int
) : (DialogBinder, Any) -> Unit {
    override fun invoke(binder: DialogBinder, value: Any) {
        // kind 0 expects a Number, the cursor position. Any other kind expects a String. A wrong
        // value type throws ClassCastException.
        when (kind) {
            0 -> activity.sendCommand(CursorPositionCommand((value as Number).toInt()),
                AnalyticsEvent.KEYBOARD_TYPE, null)

            else -> activity.sendCommand(TextAfterDeleteCommand(value as String),
                AnalyticsEvent.KEYBOARD_TYPE, null)
        }
    }
}
