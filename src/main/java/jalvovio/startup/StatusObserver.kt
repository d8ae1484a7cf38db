package jalvovio.startup

import analytics.AnalyticsEvent
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import animations.animateOut
import buttondialog.ButtonDialogView
import media.picker.CastConnectionFragment
import cast.ShowFailureCoroutine
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.connect.ConnectionActivity
import com.bravovik.remoteforandroidtv.help.HelpSelectionActivity
import com.bravovik.remoteforandroidtv.onlinecontainer.types.smart.SmartOnlineContainerActivity
import connect.ConnectViewModel
import connect.ConnectedState
import connect.ConnectionActivityAction
import connect.ConnectionFailedState
import connect.ResetUiCoroutine
import devicestate.DeviceState
import devicestate.DeviceStates
import dialogfactory.createButtonDialogWithDefaults
import dialoghost.findOpenDialog
import features.VoiceCommandType
import host.showDialogInHost
import keyboard.DialogBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger
import status.CommandStatus
import status.ConnectedStatus
import status.ConnectingStatus
import status.DeviceReady
import status.DisconnectedStatus
import status.ErrorStatus
import status.FailedEvent
import status.FinishEvent
import status.FullEvent
import status.FullIdle
import status.FullOther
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
import statusdialog.ConnectionStatus
import viewutils.playIconAnimation
import viewutils.prepareForDialog

/**
 * Each kind fixes both the expected target type and the value type. A mismatch fails with
 * ClassCastException at the cast.
 */
class StatusObserver(private val target: Any, private val kind: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        // kind 0: SessionEvent for SmartOnlineContainerActivity. kind 1: ResultEvent for
        // ButtonDialogBinding. kind 2: DeviceState for CastConnectionFragment. kind 3: ResultEvent
        // for ConnectViewModel. Any other kind: FullEvent for ConnectionActivity.
        when (kind) {
            0 -> {
                val statusEvent = value as SessionEvent
                val activity = target as SmartOnlineContainerActivity
                when {
                    statusEvent is SessionConnecting -> {
                        // When no connection dialog is found, the connecting state is shown by a
                        // coroutine instead.
                        activity.findConnectionDialog()?.setStatus(ConnectionStatus.CONNECTING)
                            ?: activity.lifecycleScope.launch(
                                Dispatchers.Main,
                                block = ConnectingCoroutine(activity)
                            )
                    }

                    statusEvent is SessionConnected -> {
                        activity.findConnectionDialog()?.setStatus(ConnectionStatus.CONNECTED)
                        // The connected flag is set before the delayed pending action runs.
                        activity.sessionState.connected = true
                        if (activity.pendingAction != null) {
                            activity.lifecycleScope.launch(Dispatchers.Main) {
                                // The 200 ms wait runs before the pending action. isActive skips
                                // it once the lifecycle scope is cancelled. pendingAction is read
                                // again after the delay, so the value passed is the one current at
                                // that moment.
                                delay(200)
                                if (isActive) activity.runAction(activity.pendingAction)
                            }
                        }
                        activity.lifecycleScope.launch(
                            Dispatchers.Main,
                            block = ConnectionCallback(
                                activity,
                                statusEvent
                            )
                        )
                        activity.findControlPanel()?.refresh()
                    }

                    // Progress text is not shown in this activity.
                    statusEvent is StatusEvent -> {}

                    statusEvent is VoiceCommandEvent -> {
                        // Branches follow the position of the command in ViewCommand
                        when (statusEvent.command.ordinal) {
                            // Reordering or inserting ViewCommand entries shifts these branches.
                            // Ordinals above 5 match nothing and are dropped silently.
                            0 -> activity.openFeature(VoiceCommandType.INPUT)
                            1 -> activity.openFeature(VoiceCommandType.KEYBOARD)
                            2 -> (findOpenDialog(activity) as? DialogBinder)?.dismiss()
                            3 -> activity.sendViewCommand(
                                ViewCommand.ON_START_VOICE_COMMAND_CLICK
                            )
                            4 -> activity.sendViewCommand(
                                ViewCommand.ON_STOP_VOICE_COMMAND_CLICK
                            )
                            5 -> activity.openFeature(VoiceCommandType.TIMER)
                        }
                    }

                    statusEvent is FailedEvent -> activity.findConnectionDialog()
                        ?.setStatus(ConnectionStatus.FAILED)

                    statusEvent is ShowOverlay -> {
                        // The tag marks the overlay dialog so that only one is shown
                        if (activity.layoutBinding().dialogContainer
                                ?.findViewWithTag<ButtonDialogView>(606055) == null
                        ) {
                            activity.layoutBinding().dialogContainer?.let { overlayView ->
                                val dialog = createButtonDialogWithDefaults(
                                    overlayView.context,
                                    R.string.overlay_permission_required_title,
                                    R.drawable.overlay,
                                    R.string.okay,
                                    OverlayDialogAction(activity, 0)
                                )
                                // This tag must equal the lookup value above. Otherwise the next
                                // ShowOverlay would stack a second dialog.
                                dialog.tag = 606055
                                // Tapping outside does not close it; the button must be used.
                                dialog.isDismissOnTap = false
                                showDialogInHost(activity, dialog, true)
                            }
                        }
                    }

                    statusEvent is OpenHelp -> {
                        val connectedToDevice: Boolean = activity.isDeviceConnected()
                        val intent = Intent(activity, HelpSelectionActivity::class.java).apply {
                            putExtra("is_device_connected", connectedToDevice)
                        }
                        activity.startActivity(intent)
                    }

                    statusEvent is ShowDialog -> {
                        // The host is prepared before the dialog is added to it.
                        prepareForDialog(activity)
                        showDialogInHost(activity, statusEvent.dialog, true)
                    }

                    else -> println("NOTICE:!!! GOT CONNECTION STATUS: $statusEvent")
                }
            }

            1 -> {
                val value = value as ResultEvent
                Logger.e("socvm", "state: $value")
                val viewModel = target as ButtonDialogBinding

                when (value) {
                    is ConnectedStatus -> {
                        // An equal repeat of the last ConnectedStatus is ignored, so the job is
                        // not cancelled twice and SessionConnected is not posted again.
                        if (viewModel.lastReportedConnectionStatus.equals(value)) {
                            // do nothing, no changes were made
                        } else {
                            Logger.e("SOCA", "yes")
                            viewModel.lastReportedConnectionStatus = value
                            viewModel.job?.cancel(null)
                            // postValue coalesces: if another value is posted before the main
                            // thread delivers this one, observers only see the later value.
                            viewModel.statusData.postValue(SessionConnected(viewModel.reconnecting))
                            if (viewModel.reconnecting) {
                                viewModel.reconnecting = false
                            }
                        }
                    }

                    is StatusMessage -> viewModel.statusData.postValue(
                        StatusEvent(
                            value.text,
                            value.progress
                        )
                    )

                    is CommandStatus -> viewModel.statusData.postValue(
                        VoiceCommandEvent(
                            value.command
                        )
                    )

                    is ErrorStatus -> {
                        Logger.e("SOCA", "failed: " + value.exception)
                        viewModel.statusData.postValue(FailedEvent(value.exception))
                    }

                    is DisconnectedStatus -> {
                        // disconnect() runs only when this status differs from the last one
                        // reported.
                        if (viewModel.lastReportedConnectionStatus.equals(value)) {
                            Logger.e("SOCA", "disc blocked")
                        } else {
                            viewModel.disconnect(value.reason)
                        }
                    }

                    is PopupStatus -> {
                        Logger.e("SOCA", "d pop")
                        viewModel.statusData.postValue(ShowDialog(value.dialog))
                    }

                    else -> println(value)
                }
            }

            2 -> {
                val deviceState = value as DeviceState
                if (deviceState != DeviceStates.NONE) {
                    val fragment = target as CastConnectionFragment
                    when (deviceState) {
                        DeviceStates.FAILED -> {
                            // onError is called only while the fragment has a context. States
                            // other than FAILED and RETRY are ignored.
                            fragment.context?.getString(R.string.failed_exclamation_mark)
                                ?.let { fragment.onError(Exception(it)) }
                        }

                        DeviceStates.RETRY -> {
                            fragment.lifecycleScope.launch(
                                Dispatchers.Main,
                                block = ShowFailureCoroutine(fragment)
                            )
                        }
                    }
                }
            }

            3 -> {
                val value = value as ResultEvent
                // StartingStatus is handled before the target cast, so it needs no
                // ConnectViewModel.
                when (value) {
                    is StartingStatus -> println("Starting")
                    else -> {
                        val viewModel = target as ConnectViewModel
                        when (value) {
                            is ConnectedStatus -> {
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
                val fullEvent = value as FullEvent
                when {
                    // FullIdle is handled before the cast, so this event needs no
                    // ConnectionActivity.
                    fullEvent is FullIdle -> println("Connection Activity idle")
                    else -> {
                        val connectionActivity = target as ConnectionActivity
                        when {
                            fullEvent is ShowDeviceEvent -> connectionActivity.showDevice(fullEvent.device)
                            // With code 7 this shows "<connecting>. <please_wait> (#7)", with
                            // progress 0.
                            fullEvent is SetStatusText -> connectionActivity.showStatus(
                                connectionActivity.getString(R.string.connecting) + ". " +
                                        connectionActivity.getString(R.string.please_wait) +
                                        " (#${fullEvent.code})",
                                0F
                            )
                            fullEvent is FinishEvent -> {
                                // The observer is removed before finish(), so no later event
                                // reaches a finishing activity.
                                connectionActivity.getViewModel().state.removeObserver(connectionActivity.statusObserver)
                                connectionActivity.finish()
                            }

                            fullEvent is ShowIpEvent -> {
                                connectionActivity.showStatus(
                                    connectionActivity.getString(R.string.creating_secure_connection),
                                    null
                                )
                                val s = connectionActivity.getString(R.string.tv_will_request_pairing)
                                // Example: "<ip> <tv_will_request_pairing text>".
                                connectionActivity.binding.descriptionText.text =
                                    "${fullEvent.device.getIp()} $s"
                            }

                            fullEvent is ShowErrorEvent -> {
                                connectionActivity.lifecycleScope.launch(
                                    Dispatchers.Main,
                                    block = ResetUiCoroutine(connectionActivity)
                                )
                                val message = fullEvent.error
                                connectionActivity.binding.iv.playIconAnimation(
                                    ConnectionActivityAction(connectionActivity, 0)
                                )
                                // Child 1 of the flipper holds the title and message views used
                                // below.
                                connectionActivity.binding.viewFlipper.displayedChild = 1
                                connectionActivity.binding.titleText.setText(R.string.connecting)
                                // 0xFFFF0000 is a Long literal (4294901760); toInt() gives -65536,
                                // the ARGB int for opaque red.
                                connectionActivity.binding.messageText.setTextColor(0xFFFF0000.toInt())
                                connectionActivity.binding.messageText.text = message.localizedMessage
                            }

                            fullEvent is StatusUpdate -> connectionActivity.showStatus(
                                fullEvent.text,
                                fullEvent.progress
                            )

                            fullEvent is DeviceReady -> {
                                // Observing stops first, so later events cannot reset the UI
                                // during the completion animation.
                                connectionActivity.getViewModel().state.removeObserver(connectionActivity.statusObserver)
                                val d = fullEvent.device
                                connectionActivity.findDialog()?.dismiss(true)
                                connectionActivity.binding.progressRing.setProgressWithAnimation(100F)
                                connectionActivity.binding.deviceNameText.text =
                                    d.getNickname() ?: d.getName()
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
                                fullEvent.dialog.show(connectionActivity.binding.root, true)
                            }

                            fullEvent is FullOther -> {
                                connectionActivity.lifecycleScope.launch(
                                    Dispatchers.Main,
                                    block = ResetUiCoroutine(connectionActivity)
                                )
                            }

                            else -> {
                                // An unknown FullEvent crashes here, whereas the other kinds only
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
