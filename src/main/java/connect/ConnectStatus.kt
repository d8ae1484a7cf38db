/*
 * The fixed steps are singleton objects compared by identity, as in WakeUpTask's check for
 * WAKE_UP. ConnectionStoppedState is a data class carrying the reason, so two stops compare equal
 * when their reasons are equal.
 */
package connect

/** A step of the connect flow, set with ConnectViewModel.setStatus; the fixed steps are nested. */
abstract class ConnectStatus {
    object IDLE : ConnectStatus()
    object PREPARE_TO_CONNECT : ConnectStatus()
    object WAKE_UP : ConnectStatus()
    object CONNECT : ConnectStatus()
    object TRY_TO_RECONNECT : ConnectStatus()
    object DISCOVERED : ConnectStatus()
}

/** The connect flow was stopped, for [reason] (a StopReason). */
data class ConnectionStoppedState(val reason: Any?) : ConnectStatus()

/** The screen came back while its connect had already run. */
object ConnectionDoneState : ConnectStatus()
