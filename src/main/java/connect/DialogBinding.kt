package connect

/** A step of the connect flow, set with ConnectViewModel.setStatus; the fixed steps are nested. */
abstract class DialogBinding {
    object IDLE : DialogBinding()
    object PREPARE_TO_CONNECT : DialogBinding()
    object WAKE_UP : DialogBinding()
    object CONNECT : DialogBinding()
    object TRY_TO_RECONNECT : DialogBinding()
    object DISCOVERED : DialogBinding()
}

/** The connect flow was stopped, for [reason] (a StopReason). */
data class ConnectionStoppedState(val reason: Any?) : DialogBinding()

/** The screen came back while its connect had already run. */
object ConnectionDoneState : DialogBinding()
