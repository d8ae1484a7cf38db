/*
 * Sealed connection reports of a remote adapter, from starting through connected, failed or
 * disconnected, plus commands and dialogs for its screen.
 */
package status

import app.ui.dialogs.BaseDialog
import platform.PlatformType

/**
 * What a remote adapter (RemoteViewModel) reports of its connection, posted to its uiState and
 * read by StatusObserver (kind 3 on the connect screen, kind 1 on the remote screen).
 */
sealed class ResultEvent

/** Nothing has been tried yet. */
object StartingStatus : ResultEvent()

object ConnectingStatus : ResultEvent()

data class ConnectedStatus(val platformType: PlatformType) : ResultEvent()

/**
 * progress defaults to null, so a bare text update carries no progress.
 */
data class StatusMessage(val text: String, val progress: Float? = null) : ResultEvent()

data class CommandStatus(val command: ViewCommand) : ResultEvent()

/** A failed or lost connection; [tryAgain] tells whether connecting again may help. */
class ErrorStatus(val exception: Exception, val tryAgain: Boolean) : ResultEvent()

data class DisconnectedStatus(val reason: Any?) : ResultEvent()

/** A dialog the screen has to show (the pairing code dialog). */
class PopupStatus(val dialog: BaseDialog) : ResultEvent()

/** View commands an adapter sends to its screen; StatusObserver kind 0 reads them by ordinal. */
enum class ViewCommand {
    /**
     * Read by ordinal, so reordering or inserting entries changes which command a reader sees; add
     * new ones at the end.
     */
    POP_OPEN_INPUT,
    POP_OPEN_KEYBOARD,
    CLOSE_KEYBOARD,
    ON_START_VOICE_COMMAND_CLICK,
    ON_STOP_VOICE_COMMAND_CLICK,
    POP_OPEN_TIMER,
}
