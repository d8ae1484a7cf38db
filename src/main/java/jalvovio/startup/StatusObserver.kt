/*
 * Translates connection-flow values from LiveData into view-model updates or UI changes, with the
 * handling chosen by the kind fixed at construction. Two branches convert ResultEvents from the
 * connection layer into higher-level events: kind 1 posts SessionEvents such as SessionConnected,
 * StatusEvent, VoiceCommandEvent, FailedEvent and ShowDialog, and kind 3 posts StatusUpdate and
 * ShowPopupEvent or sets a connection state. The kind 0 branch and the last branch consume exactly
 * those event types and act on an activity's views, dialogs and coroutines. Both value and target
 * are untyped and cast inside each branch, so an observer must be paired with a LiveData and a
 * target of the matching types.
 */
package jalvovio.startup

import android.content.Intent
import android.graphics.Color
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import animations.animateOut
import ui.buttondialog.ButtonDialogView
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import com.bravovik.remoteforandroidtv.help.HelpSelectionActivity
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import connect.ConnectViewModel
import connect.ConnectedState
import connect.ConnectActivityTask as ConnectionActivityAction
import connect.ConnectionFailedState
import connect.ResetUiCoroutine
import app.ui.dialogs.DialogFactory.createButtonDialogWithDefaults
import app.main.ContentModel
import keyboard.hideKeyboard
import features.VoiceCommandType
import app.dispatch.RemoteUiHelpers.showDialogInHost
import app.ui.devices.DialogBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import android.util.Log as Logger
import status.CommandStatus
import status.ConnectedStatus
import status.ConnectingStatus
import status.DeviceReady
import status.DisconnectedStatus
import status.ErrorStatus
import status.FailedEvent
import status.FinishEvent
import status.ConnectUiState
import status.ConnectIdle
import status.ConnectReset
import status.OpenHelp
import status.PopupStatus
import status.ResultEvent
import status.SessionConnected
import status.SessionConnecting
import status.SessionEvent
import status.SetStatusText
import status.ShowDeviceEvent
import status.ShowDialog
import status.ShowErrorEvent
import status.ShowIpEvent
import status.ShowOverlay
import status.ShowPopupEvent
import status.StartingStatus
import status.StatusEvent
import status.StatusMessage
import status.StatusUpdate
import status.ViewCommand
import status.VoiceCommandEvent
import app.dialogs.ConnectionStatus
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import viewutils.playIconAnimation

/**
 * A wrong pairing of kind, target and value type is not caught at registration; it surfaces as a
 * ClassCastException the first time onChanged runs.
 */
class StatusObserver(private val target: Any, private val kind: Int) : Observer<Any?> {

    /**
     * Every branch casts value to a non-null type, so a null value throws instead of being
     * ignored.
     */
    override fun onChanged(value: Any?) {
        // kind 0: SessionEvent for SmartOnlineContainerActivity. kind 1: ResultEvent for
        // StartupViewModel. (kind 2 stands in StatusObserverBranches.kt.) kind 3: ResultEvent
        // for ConnectViewModel. Any other kind: ConnectUiState for ConnectionActivity.
        when (kind) {
            0 -> {
                val statusEvent = value as SessionEvent
                val activity = target as SmartOnlineContainerActivity
                when {
                    statusEvent is SessionConnecting -> {
                        // The launch runs when the left side is null, which covers the case where
                        // no connection dialog is currently found; otherwise only the dialog's
                        // status changes.
                        activity.findConnectionDialog()?.setStatus(ConnectionStatus.CONNECTING)
                            ?: activity.lifecycleScope.launch(
                                Dispatchers.Main,
                                block = ConnectingCoroutine(activity)
                            )
                    }

                    statusEvent is SessionConnected -> {
                        activity.findConnectionDialog()?.setStatus(ConnectionStatus.CONNECTED)
                        // The connected flag is set before the pending action is scheduled, so
                        // that action sees the session as connected when it runs.
                        activity.sessionState.connected = true
                        if (activity.pendingAction != null) {
                            // The pending action runs about 200 ms later, only if the scope is
                            // still active; pendingAction is read again at that moment, so it may
                            // have been replaced or cleared in the meantime.
                            activity.lifecycleScope.launch(Dispatchers.Main) {
                                delay(200)
                                if (isActive) activity.runAction(activity.pendingAction)
                            }
                        }
                        // ConnectionCallback is launched on every SessionConnected, whether or not
                        // a pending action was scheduled.
                        activity.lifecycleScope.launch(
                            Dispatchers.Main,
                            block = ConnectionCallback(
                                activity,
                                statusEvent
                            )
                        )
                        // The control panel is refreshed only if one is present.
                        activity.findControlPanel()?.onRefresh()
                    }

                    // StatusEvent values, which kind 1 posts for each StatusMessage, reach this
                    // branch and produce no UI change.
                    statusEvent is StatusEvent -> {}

                    statusEvent is VoiceCommandEvent -> {
                        // Branches follow the position of the command in ViewCommand
                        when (statusEvent.command.ordinal) {
                            0 -> activity.openFeature(VoiceCommandType.INPUT)
                            1 -> activity.openFeature(VoiceCommandType.KEYBOARD)
                            // Only a shown dialog that is a DialogBinder is dismissed; any other
                            // dialog, or none, is left alone.
                            2 -> (ContentModel.findShownDialog(activity) as? DialogBinder)?.dismiss()
                            3 -> activity.sendViewCommand(
                                ViewCommand.ON_START_VOICE_COMMAND_CLICK
                            )
                            4 -> activity.sendViewCommand(
                                ViewCommand.ON_STOP_VOICE_COMMAND_CLICK
                            )
                            5 -> activity.openFeature(VoiceCommandType.TIMER)
                        }
                    }

                    // Sent by kind 1 for an ErrorStatus; nothing happens when no connection dialog
                    // is found.
                    statusEvent is FailedEvent -> activity.findConnectionDialog()
                        ?.setStatus(ConnectionStatus.NOT_CONNECTED)

                    statusEvent is ShowOverlay -> {
                        // The tag marks the overlay dialog so that only one is shown
                        if (activity.binding.container
                                ?.findViewWithTag<ButtonDialogView>(606055) == null
                        ) {
                            // When binding.container is null, neither the lookup nor the dialog
                            // creation happens, so no overlay prompt appears.
                            activity.binding.container?.let { overlayView ->
                                val dialog = createButtonDialogWithDefaults(
                                    overlayView.context,
                                    R.string.overlay_permission_required_title,
                                    R.drawable.overlay,
                                    R.string.okay,
                                    OverlayDialogAction(activity, 0)
                                )
                                // Setting this tag is what lets the lookup above detect the dialog
                                // on the next ShowOverlay event.
                                dialog.tag = 606055
                                dialog.dismissOnTap = false
                                showDialogInHost(activity, dialog, true)
                            }
                        }
                    }

                    statusEvent is OpenHelp -> {
                        // Connection state is sampled when the event arrives and passed to the
                        // help screen as the is_device_connected extra.
                        val connectedToDevice: Boolean = activity.isConnected()
                        val intent = Intent(activity, HelpSelectionActivity::class.java).apply {
                            putExtra("is_device_connected", connectedToDevice)
                        }
                        activity.startActivity(intent)
                    }

                    statusEvent is ShowDialog -> {
                        hideKeyboard(activity.binding.root)
                        // Dialogs posted by kind 1 for a PopupStatus arrive here.
                        showDialogInHost(activity, statusEvent.dialog, true)
                    }

                    else -> println("NOTICE:!!! GOT CONNECTION STATUS: $statusEvent")
                }
            }

            1 -> {
                val value = value as ResultEvent
                // Every ResultEvent is logged at error level before it is handled, including
                // duplicates that are later ignored.
                Logger.e("socvm", "state: $value")
                val viewModel = target as StartupViewModel

                when (value) {
                    is ConnectedStatus -> {
                        // Duplicates are compared with equals against the last reported status; a
                        // repeated equal ConnectedStatus posts nothing and leaves job and
                        // reconnecting unchanged.
                        if (viewModel.lastReportedConnectionStatus == value) {
                            // do nothing, no changes were made
                        } else {
                            Logger.e("SOCA", "yes")
                            viewModel.lastReportedConnectionStatus = value
                            // Any running job on the view model is cancelled before the connected
                            // event is posted; a null job is skipped.
                            viewModel.job?.cancel(null)
                            // reconnecting is read into the event before it is cleared, so a
                            // reconnect posts SessionConnected(true) and leaves the flag false for
                            // the next connection.
                            viewModel.state.postValue(SessionConnected(viewModel.reconnecting))
                            if (viewModel.reconnecting) {
                                viewModel.reconnecting = false
                            }
                        }
                    }

                    is StatusMessage -> viewModel.state.postValue(
                        StatusEvent(
                            value.text,
                            value.progress
                        )
                    )

                    is CommandStatus -> viewModel.state.postValue(
                        VoiceCommandEvent(
                            value.command
                        )
                    )

                    is ErrorStatus -> {
                        Logger.e("SOCA", "failed: " + value.exception)
                        // The exception travels inside FailedEvent, which the kind 0 branch turns
                        // into NOT_CONNECTED on the connection dialog.
                        viewModel.state.postValue(FailedEvent(value.exception))
                    }

                    is DisconnectedStatus -> {
                        // This branch never updates lastReportedConnectionStatus; a disconnect is
                        // skipped only when that field already equals this value.
                        if (viewModel.lastReportedConnectionStatus == value) {
                            Logger.e("SOCA", "disc blocked")
                        } else {
                            // The disconnect reason is passed on unchanged to the view model.
                            viewModel.disconnect(value.reason)
                        }
                    }

                    is PopupStatus -> {
                        Logger.e("SOCA", "d pop")
                        // The popup dialog is wrapped as ShowDialog, which the kind 0 branch shows
                        // after hiding the keyboard.
                        viewModel.state.postValue(ShowDialog(value.dialog))
                    }

                    else -> println(value)
                }
            }

            3 -> {
                val value = value as ResultEvent
                // StartingStatus is matched before target is cast, so it needs no
                // ConnectViewModel.
                when (value) {
                    is StartingStatus -> println("Starting")
                    else -> {
                        val viewModel = target as ConnectViewModel
                        when (value) {
                            is ConnectedStatus -> {
                                // Only the platform type from the connected status is carried into
                                // the new ConnectedState.
                                viewModel.setStatus(ConnectedState(value.platformType))
                            }

                            is ConnectingStatus -> println("Connecting...")
                            is StatusMessage -> viewModel.state.postValue(
                                StatusUpdate(
                                    value.text,
                                    value.progress
                                )
                            )

                            is ErrorStatus -> viewModel.setStatus(
                                ConnectionFailedState(
                                    value.exception,
                                    value.tryAgain
                                )
                            )

                            is DisconnectedStatus -> println("Adapter: Disconnected")
                            is PopupStatus -> viewModel.state.postValue(
                                ShowPopupEvent(
                                    value.dialog
                                )
                            )

                            else -> println("WARNING: What is this status? $value")
                        }
                    }
                }
            }

            else -> {
                // ConnectUiState values come from ConnectViewModel.state, including the
                // StatusUpdate and ShowPopupEvent posted by kind 3.
                val fullEvent = value as ConnectUiState
                when {
                    // ConnectIdle is handled before the cast, so this event needs no
                    // ConnectionActivity.
                    fullEvent is ConnectIdle -> println("Connection Activity idle")
                    else -> {
                        // Every case below this cast needs a ConnectionActivity target.
                        val connectionActivity = target as ConnectionActivity
                        when {
                            fullEvent is ShowDeviceEvent -> connectionActivity.showDevice(fullEvent.device)
                            // The text is two strings joined with ". " plus the event code; code
                            // 7, for example, ends the text with " (#7)". The progress is reset to
                            // 0.
                            fullEvent is SetStatusText -> connectionActivity.showStatus(
                                connectionActivity.getString(R.string.connecting) + ". " +
                                        connectionActivity.getString(R.string.please_wait) +
                                        " (#${fullEvent.code})",
                                0F
                            )
                            fullEvent is FinishEvent -> {
                                // The observer is detached before finish, so no later state change
                                // reaches the finishing activity.
                                connectionActivity.viewModel.state.removeObserver(connectionActivity.statusObserver)
                                connectionActivity.finish()
                            }

                            fullEvent is ShowIpEvent -> {
                                // Passing null as progress differs from the 0F given for
                                // SetStatusText.
                                connectionActivity.showStatus(
                                    connectionActivity.getString(R.string.creating_secure_connection),
                                    null
                                )
                                val s = connectionActivity.getString(R.string.tv_will_request_pairing)
                                // The description puts the device's ip before the pairing text.
                                connectionActivity.binding.descriptionTv.text =
                                    "${fullEvent.device.ip} $s"
                            }

                            fullEvent is ShowErrorEvent -> {
                                // Because Dispatchers.Main dispatches rather than running inline,
                                // the reset coroutine starts after this call returns, so the error
                                // views below are set first.
                                connectionActivity.lifecycleScope.launch(
                                    Dispatchers.Main,
                                    block = ResetUiCoroutine(connectionActivity)
                                )
                                val message = fullEvent.error
                                connectionActivity.binding.iv.playIconAnimation(
                                    ConnectionActivityAction(connectionActivity, 0)
                                )
                                // The flipper switches to its child at index 1 for the error
                                // display.
                                connectionActivity.binding.flipper.displayedChild = 1
                                connectionActivity.binding.titleTv.setText(R.string.connecting)
                                connectionActivity.binding.messageText.setTextColor(Color.RED)
                                // The text shows the error's localizedMessage, which may be null.
                                connectionActivity.binding.messageText.text = message.localizedMessage
                            }

                            // Progress and text come straight from the StatusUpdate that kind 3
                            // built from a StatusMessage.
                            fullEvent is StatusUpdate -> connectionActivity.showStatus(
                                fullEvent.text,
                                fullEvent.progress
                            )

                            fullEvent is DeviceReady -> {
                                // Observation stops first, so no later state can change the screen
                                // while the finishing animations play.
                                connectionActivity.viewModel.state.removeObserver(connectionActivity.statusObserver)
                                val d = fullEvent.device
                                // Any overlay view still shown is dismissed before the success
                                // animation.
                                connectionActivity.findOverlayView()?.dismiss()
                                connectionActivity.binding.progressRing.setProgressWithAnimation(100F)
                                // A saved device shows its nickname; an unsaved device, or a saved
                                // one whose nickname is null, shows its name.
                                connectionActivity.binding.nameTv.text =
                                    (d as? SavedContactableDevice)?.nickname ?: d.name
                                // The ring fades out over 150 ms and then runs action 1, while the
                                // icon animation gets actions 2 and 3.
                                connectionActivity.binding.ringIV.animateOut(
                                    150L,
                                    ConnectionActivityAction(connectionActivity, 1)
                                )
                                connectionActivity.binding.iv.playIconAnimation(
                                    ConnectionActivityAction(connectionActivity, 2),
                                    ConnectionActivityAction(connectionActivity, 3)
                                )
                            }

                            fullEvent is ShowPopupEvent -> {
                                // The popup is shown on the binding root view rather than through
                                // a dialog host.
                                fullEvent.dialog.show(connectionActivity.binding.root)
                            }

                            fullEvent is ConnectReset -> {
                                // A reset launches the same coroutine that ShowErrorEvent uses,
                                // without touching the views here.
                                connectionActivity.lifecycleScope.launch(
                                    Dispatchers.Main,
                                    block = ResetUiCoroutine(connectionActivity)
                                )
                            }

                            else -> {
                                // An unknown ConnectUiState crashes here, whereas the other kinds only
                                // print unknown values.
                                throw RuntimeException("What is this full event status? $fullEvent")
                            }
                        }
                    }
                }
            }
        }
    }
}
