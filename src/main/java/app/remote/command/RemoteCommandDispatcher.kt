/*
 * Turns remote commands into actions on the connected TV. sendKeyEvent is the entry point: it
 * passes a one-at-a-time gate (canSend), may report an analytics event, lets two injected lambdas
 * rewrite and pre-filter the command, then hands it to dispatchCommand. dispatchCommand picks a
 * sender by command type and reports the outcome through the callback. Senders are reached through
 * App.currentAdapter, either directly or via the companion accessors, and a missing sender is
 * reported by passing an exception to the callback. convertKeyTypeIfRequired and treatAsNormalKey
 * must be assigned before the first send, and targetView supplies both the Context and the haptic
 * target.
 */
package app.remote.command

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import app.analytics.AnalyticsEvent
import app.apps.launch.startAppLaunch
import app.apps.launch.AppLaunchLoader
import app.dispatch2.StateLambda
import app.keys.KeyCode
import app.ui.InputHandler
import app.remote5.RemoteViewModel
import app.tasks.MultiPurposeWorker
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import voice.OpenAppIntent
import media.picker.PhotoAsset

/**
 * Holds the send state shared by sendKeyEvent, onKeySent and hapticFeedback.
 */
class RemoteCommandDispatcher {
            /**
             * Sends one command unless an earlier one is still pending. onSend is the analytics
             * event, and onSent, when given, replaces the default callback that reopens the gate.
             */
            suspend fun sendKeyEvent(
                commandType: VoiceCommand,
                onSend: AnalyticsEvent?,
                onSent: ClickCallback? = null
            ) {
                // canSend starts false, so every call returns here until it is set true. It is
                // also cleared while a send that uses the default callback is pending.
                if (!canSend) return

                val voiceCommand = convertKeyTypeIfRequired(this, commandType)
                // The apply block runs only when onSent is null: canSend is then cleared, and
                // onKeySent reopens it once the sender replies. With a caller-supplied onSent the
                // gate stays open, so later sends are not blocked.
                val callback = onSent ?: ::onKeySent.apply { this@RemoteCommandDispatcher.canSend = false }

                // skipNextSend suppresses analytics for exactly one call and is reset here; the
                // command itself is still sent.
                if (skipNextSend) {
                    skipNextSend = false
                } else {
                    withContext(Dispatchers.Main) {
                        onSend?.send()
                    }
                }

                // treatAsNormalKey decides whether this command goes on to dispatch; false ends
                // the send here.
                val sent = treatAsNormalKey(this, voiceCommand)

                // The gate must be reopened on each early exit after it was cleared, or canSend
                // would stay false and block all later sends.
                if (!sent) {
                    this.canSend = true
                    return
                }

                val view = targetView

                // targetView supplies the Context for string resources and app launches, so
                // without it nothing is dispatched.
                if (view == null) {
                    this.canSend = true
                    return
                }

                dispatchCommand(voiceCommand, view.context, callback)
                return
            }

    /**
     * Routes each command type to its sender. When a sender accessor yields null, that branch
     * completes callback with "device not connected".
     */
    suspend fun dispatchCommand(
        command: VoiceCommand,
        context: Context,
        callback: ClickCallback
    ) {
        // With the default callback, invoking callback is what reopens canSend, so each branch is
        // expected to end by invoking it or handing it to a sender.
        when (command) {
            is VoiceCommandDeleteText -> {
                val connection = getConnectionState() ?: return callback.invoke(Exception("Error: device not connected"))
                // A cast to a nullable type yields null only for a null adapter; an adapter of
                // another type throws ClassCastException.
                val appHost = connection.adapter as RemoteViewModel?
                if (appHost == null) {
                    callback.invoke(Exception("Error: device not connected"))
                } else {
                    val client = appHost.session
                    // A session without a viewModel is reported as missing resources rather than
                    // as disconnected.
                    if (client.viewModel == null) {
                        callback.invoke(Exception("ERROR: Missing resources!"))
                    } else {
                        // 67 is the Android key code for delete
                        val keyboard = client.controller.manager.connector
                        if (keyboard == null) callback.invoke(Exception("Error: device not connected"))
                        else keyboard.sendKey(67, false, callback)
                    }
                }
                return
            }

            is VoiceCommandSendText -> {
                val connection = getConnectionState() ?: return callback.invoke(Exception("Error: device not connected"))
                val appHost = connection.adapter as RemoteViewModel?
                if (appHost == null) {
                    callback.invoke(Exception("Error: device not connected"))
                } else {
                    val client = appHost.session
                    if (client.viewModel == null) {
                        callback.invoke(Exception("ERROR: Missing resources!"))
                    } else {
                        val keyboard = client.controller.manager.connector
                        if (keyboard == null) callback.invoke(Exception("Error: device not connected"))
                        else keyboard.sendText(command.text, callback)
                    }
                }
                return
            }

            is VoiceCommandKeyCode -> {
                val connection = getConnectionState() ?: return callback.invoke(Exception("Error: device not connected"))
                // 6 is the "done" editor action, which needs no sending
                if (command.code == 6) {
                    callback.invoke(null)
                    return
                }
                // Unlike the text branches, this path skips the viewModel check. Any code other
                // than 6 sends enter: code 3, for example, still results in key 66.
                val appHost = connection.adapter as RemoteViewModel?
                if (appHost == null) {
                    callback.invoke(Exception("Error: device not connected"))
                    return
                }
                val keyboard = appHost.session.controller.manager.connector
                if (keyboard == null) {
                    callback.invoke(Exception("Error: device not connected"))
                } else {
                    // 66 is the Android key code for enter, the editor action of a remote
                    keyboard.sendKey(66, false, callback)
                }
                return
            }

            is VoiceCommandAppSearch -> {
                val handler = getTvControlBridge() ?: return callback.invoke(Exception("Error: device not connected"))
                val focusRequest = OpenAppIntent(command.intent.query)
                // StateLambda wraps the caller's callback together with the search intent and
                // context for the launch; the 3 is passed through as it stands.
                val inputSignature = StateLambda(callback, command.intent, context, 3)
                withContext(Dispatchers.Main) {
                    handler.startAppLaunch(focusRequest, inputSignature, context)
                }
                return
            }

            is AppFromKey -> {
                // Haptic feedback fires before the adapter check, so the press is felt even when
                // the send then fails.
                hapticFeedback()
                val appHost = App.currentAdapter as? RemoteViewModel ?: return callback.invoke(Exception("Error: device not connected"))
                val appId = command.hexKeyName
                // Opening an app talks to the TV, so it runs on the IO dispatcher.
                withContext(Dispatchers.IO) {
                    appHost.session.sendAppById(appId, callback)
                }
            }

            is CastFileLink -> {
                val store = getAppDataStore() ?: return callback.invoke(Exception("Error: device not connected"))
                val asset = command.asset
                val fileName = asset.fullNameWithExtension
                val title = asset.castedPageTitle
                // With file "clip.mp4" and title "Intro" the displayed name is "clip.mp4 - Intro";
                // without a title it is just "clip.mp4".
                val displayName = if (title != null) {
                    fileName + " - " + title
                } else {
                    fileName
                }
                store.runTransmit(
                    context,
                    PhotoAsset(asset.uriString, displayName, asset.mimeType, asset.date),
                    command.link,
                    callback
                )
            }

            is VoiceCommandSendAsset -> {
                val handler = getAppDataStore() ?: return callback.invoke(Exception("Error: device not connected"))
                // The asset is sent unchanged here, and command.name takes the place that the link
                // holds in the other transmit branches.
                handler.runTransmit(context, command.asset, command.name, callback)
                return
            }

            is VoiceCommandChangeVolume -> {
                val handler = getTvControlBridge() ?: return callback.invoke(Exception("Error: device not connected"))
                handler.changeVolume(context, command.intent, callback)
                return
            }

            is VoiceCommandSendPower -> {
                val handler = getTvControlBridge() ?: return callback.invoke(Exception("Error: device not connected"))
                val intent = command.intent
                val adapterProvider = handler.adapterProvider
                if (adapterProvider != null) {
                    // This cast is to a non-null type, so a null or foreign adapter throws here
                    // instead of reaching the callback.
                    val viewModel = adapterProvider.adapter as RemoteViewModel
                    val action = intent.action
                    // An intent carrying errorText is rejected before its action is looked at.
                    if (intent.errorText != null) {
                        val error = Exception(context.getString(R.string.must_include_power))
                        callback.invoke(error)
                        return
                    } else {
                        // Branches follow the declaration order of the action's enum, so
                        // reordering its constants changes which branch runs. 0 powers on through
                        // the saved device, 1 sends the general_power command and 2 is rejected.
                        when (action.ordinal) {
                            0 -> {
                                // Powering on needs the saved device record from
                                // App.connectedDevice; without it the request fails as missing
                                // resources.
                                val curPowerData: SavedContactableDevice? = App.connectedDevice
                                if (curPowerData != null) {
                                    PowerController.powerOn(viewModel, curPowerData, callback)
                                } else {
                                    val error = Exception("Error: Missing resources")
                                    callback.invoke(error)
                                    return
                                }
                            }

                            1 -> {
                                viewModel.sendCommandById(context, "general_power", callback)
                                return
                            }

                            2 -> {
                                val error = Exception(context.getString(R.string.must_include_power))
                                callback.invoke(error)
                                return
                            }

                            else -> {
                                return
                            }
                        }
                    }
                } else {
                    callback.invoke(Exception("Error: device not connected"))
                }
            }

            is VoiceCommandButtonNavigation -> {
                val handler = getTvControlBridge() ?: return callback.invoke(Exception("Error: device not connected"))
                // The intent name is lowercased before the comparison below, so only constants
                // whose suffix is lowercase can match.
                val enumName = command.intent.name.lowercase()
                // Matches the part of the constant's name after its category prefix
                val keyCode = KeyCode.values().firstOrNull { entry ->
                    val formattedName = entry.name.substring(entry.name.indexOf('_') + 1)
                    formattedName == enumName
                }
                // An intent with no matching constant completes with null, which callers see as
                // success although nothing was sent.
                if (keyCode == null) {
                    callback.invoke(null)
                    return
                }
                // sendCommandById receives the full constant name, prefix included, not the
                // matched suffix.
                val adapterProvider = handler.adapterProvider
                if (adapterProvider != null) {
                    (adapterProvider.adapter as RemoteViewModel)
                        .sendCommandById(context, keyCode.name, callback)
                } else {
                    callback.invoke(Exception("Error: device not connected"))
                }
                return
            }

            is VoiceCommandMediaPlaybackButton -> {
                hapticFeedback()
                val handler = getTvControlBridge() ?: return callback.invoke(Exception("Error: device not connected"))
                // Unlike navigation, the name is not lowercased, so a constant's suffix must match
                // the intent name's case exactly.
                val enumName = command.intent.name
                // Matches the part of the constant's name after its category prefix
                val keyCode = KeyCode.values().firstOrNull { entry ->
                    val formattedName = entry.name.substring(entry.name.indexOf('_') + 1)
                    formattedName == enumName
                }
                if (keyCode == null) {
                    callback.invoke(null)
                    return
                }
                val adapterProvider = handler.adapterProvider
                if (adapterProvider != null) {
                    (adapterProvider.adapter as RemoteViewModel)
                        .sendCommandById(context, keyCode.name, callback)
                } else {
                    callback.invoke(Exception("Error: device not connected"))
                }
                return
            }

            is CommandRequest -> {
                hapticFeedback()
                // When the activity is absent the command fails with "device not connected".
                val activity = App.currentAdapter as? RemoteViewModel ?: return callback.invoke(Exception("Error: device not connected"))
                // command.value is passed through unchanged as the command id.
                activity.sendCommandById(context, command.value, callback)
                return
            }

            is VoiceCommandOpenApp -> {
                val handler = getTvControlBridge() ?: return callback.invoke(Exception("Error: device not connected"))
                val intent = command.intent
                withContext(Dispatchers.Main) {
                    // The intent goes straight to the launcher with the caller's callback, unlike
                    // the search branch, which wraps the callback in StateLambda.
                    handler.startAppLaunch(intent, callback, context)
                }
                return
            }

            is VoiceCommandVideo -> {
                val handler = getAppDataStore() ?: return callback.invoke(Exception("Error: device not connected"))
                val asset = command.asset
                // Matches the cast-link branch except that the displayed name never gets a page
                // title.
                handler.runTransmit(
                    context,
                    PhotoAsset(
                        asset.uriString,
                        asset.fullNameWithExtension,
                        asset.mimeType,
                        asset.date
                    ),
                    command.link,
                    callback
                )
                return
            }

            is VoiceCommandText -> {
                // With no bridge, the command fails with "device not connected" instead.
                getTvControlBridge() ?: return callback.invoke(Exception("Error: device not connected"))
                // Even with a connected device this command fails, reported as unsupported text
                // sending.
                val error = Exception(context.getString(R.string.error_send_text_not_supported))
                callback.invoke(error)
                return
            }

            is VoiceCommandDefaultFallback -> {
                getTvControlBridge() ?: return callback.invoke(Exception("Error: device not connected"))
                // A connected device still gets an error here, built from the missing_variables
                // string.
                val error = Exception(context.getString(R.string.missing_variables))
                callback.invoke(error)
                return
            }
        }
    }

    /**
     * View methods must run on the UI thread, hence the main dispatcher; with no targetView
     * nothing happens.
     */
    suspend fun hapticFeedback() {
        withContext(Dispatchers.Main) {
            targetView?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
    }

    /**
     * The exception is ignored: success and failure both reopen the gate.
     */
    private fun onKeySent(exception: Exception?) {
        canSend = true
    }

    /**
     * Gate for sendKeyEvent; true lets a new send start.
     */
    var canSend = false
    /**
     * When true, the next sendKeyEvent skips its analytics event and clears this flag.
     */
    var skipNextSend = false
    /**
     * Must be assigned before sendKeyEvent runs, or reading it throws
     * UninitializedPropertyAccessException. It may map the command to another one before analytics
     * or dispatch.
     */
    lateinit var convertKeyTypeIfRequired: RemoteCommandDispatcher.(VoiceCommand) -> VoiceCommand
    /**
     * Supplies the Context for dispatch and the view for haptic feedback; null stops sendKeyEvent
     * before dispatch.
     */
    var targetView: View? = null
    /**
     * Must be assigned before the first send, like convertKeyTypeIfRequired; returning false stops
     * the send and reopens the gate.
     */
    lateinit var treatAsNormalKey: suspend RemoteCommandDispatcher.(VoiceCommand) -> Boolean
    var sendScope: kotlinx.coroutines.CoroutineScope? = null

    companion object {
        /**
         * Each accessor returns null when App.currentAdapter is missing or is not of the
         * expected type.
         */
        fun getTvControlBridge(): AppLaunchLoader? {
            // The result of createInputHandler is used only when it is an AppLaunchLoader.
            return (App.currentAdapter as? RemoteViewModel)
                ?.createInputHandler() as? AppLaunchLoader
        }

        /**
         * Transmit branches send assets and links through this appHandler.
         */
        fun getAppDataStore(): MultiPurposeWorker? =
            (App.currentAdapter as? RemoteViewModel)
                ?.appHandler

        /**
         * The powerHandler returned here is what the keyboard branches treat as the connection and
         * read their adapter from.
         */
        fun getConnectionState(): InputHandler? =
            (App.currentAdapter as? RemoteViewModel)
                ?.powerHandler
    }
}
