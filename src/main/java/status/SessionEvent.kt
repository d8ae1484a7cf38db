/*
 * Sealed events of a remote-screen session, from idle through connecting and connected to failure,
 * plus status, voice, overlay, help and dialog requests.
 */
package status

import app.ui.dialogs.BaseDialog

/** What the remote screen's view model tells SmartOnlineContainerActivity (StatusObserver kind 0). */
sealed class SessionEvent

/** Nothing has happened yet in the session (the remote screen resets to this before observing). */
object SessionIdle : SessionEvent()

object SessionConnecting : SessionEvent()

data class SessionConnected(val reconnecting: Boolean) : SessionEvent()

data class StatusEvent(val text: String, val progress: Float?) : SessionEvent()

data class VoiceCommandEvent(val command: ViewCommand) : SessionEvent()

/**
 * FailedEvent and ShowDialog are plain classes, so every instance is distinct even with the same
 * contents.
 */
class FailedEvent(val exception: Exception) : SessionEvent()

object ShowOverlay : SessionEvent()

object OpenHelp : SessionEvent()

class ShowDialog(val dialog: BaseDialog) : SessionEvent()
