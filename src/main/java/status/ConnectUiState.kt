/*
 * Sealed states of the connect screen. Because the hierarchy is sealed, a when over it can cover
 * every case without an else.
 */
package status

import app.ui.dialogs.BaseDialog
import com.bravovik.remoteforandroidtv.adapters.smart.devices.ContactableDevice

/**
 * The connect screen's state (ConnectViewModel.state), shown by StatusObserver kind 4 on
 * ConnectionActivity.
 */
sealed class ConnectUiState

/** Nothing to show (the first value, and a failure until the retry decision is made). */
object ConnectIdle : ConnectUiState()

/**
 * A data class, so two events compare by their device's equals.
 */
data class ShowDeviceEvent(val device: ContactableDevice) : ConnectUiState()

/** A new connection try, numbered [code]. */
data class SetStatusText(val code: Int) : ConnectUiState()

object FinishEvent : ConnectUiState()

/** Connecting to [device]: the TV may ask for pairing. */
data class ShowIpEvent(val device: ContactableDevice) : ConnectUiState()

/** The connection failed for good: the failed state with its retry. */
class ShowErrorEvent(val error: Exception) : ConnectUiState()

/**
 * A status line with an optional progress; null means no progress is given.
 */
data class StatusUpdate(val text: String, val progress: Float?) : ConnectUiState()

/** Connected and saved: the success animation, then the remote screen. */
data class DeviceReady(val device: ContactableDevice) : ConnectUiState()

/**
 * A plain class, so two events holding the same dialog are still distinct values.
 */
class ShowPopupEvent(val dialog: BaseDialog) : ConnectUiState()

/** Back to the first look of the screen. */
object ConnectReset : ConnectUiState()
