package status

import app.ui.dialogs.BaseDialog
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice

/**
 * The connect screen's state (ConnectViewModel.state), shown by StatusObserver kind 4 on
 * ConnectionActivity.
 */
sealed class FullEvent

/** Nothing to show (the first value, and a failure until the retry decision is made). */
object FullIdle : FullEvent()

data class ShowDeviceEvent(val device: ContactableDevice) : FullEvent()

/** A new connection try, numbered [code]. */
data class SetStatusText(val code: Int) : FullEvent()

object FinishEvent : FullEvent()

/** Connecting to [device]: the TV may ask for pairing. */
data class ShowIpEvent(val device: ContactableDevice) : FullEvent()

/** The connection failed for good: the failed state with its retry. */
class ShowErrorEvent(val error: Exception) : FullEvent()

data class StatusUpdate(val text: String, val progress: Float?) : FullEvent()

/** Connected and saved: the success animation, then the remote screen. */
data class DeviceReady(val device: ContactableDevice) : FullEvent()

class ShowPopupEvent(val dialog: BaseDialog) : FullEvent()

/** Back to the first look of the screen. */
object FullOther : FullEvent()
