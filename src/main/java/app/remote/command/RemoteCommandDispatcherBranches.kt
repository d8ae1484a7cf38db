// The branches of RemoteCommandDispatcher.dispatchCommand for command types that nothing
// constructs (photo, IR keys and codes, remote UI, key text and codes, release, video link, app
// from the apps tab) and the IR accessors only they use. The IR screens send their keys through
// sendNormalKey, and the other commands have no sender in the repo. This file stays out of the
// build (pom.xml excludes it); a branch goes back with a caller that builds its command.
package app.remote.command

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.View
import app.analytics.AnalyticsEvent
import app.apps.launch.startAppLaunch
import app.apps.launch.AppLaunchLoader
import app.dispatch2.StateLambda
import app.cast2.CastSender
import app.keys.KeyCode
import app.remote.net.KeyCodeSender
import app.remote5.RemoteViewModel
import app.tasks.MultiPurposeWorker
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.R
import com.bravovik.remoteforandroidtv.adapters.smart.devices.saveddevices.SavedContactableDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import voice.OpenAppIntent
import media.picker.PhotoAsset

// when (command) {
            is VoiceCommandPhoto -> {
                // Every branch handles a missing sender the same way: callback gets an "Error:
                // device not connected" Exception and nothing is sent.
                val handler = getAppDataStore() ?: return callback.invoke(Exception("Error: device not connected"))
                // Photos go through getAppDataStore, not the IR lookups; context, asset and
                // callback are handed on unchanged.
                handler.invokeAdapter(
                    context,
                    command.asset,
                    callback
                )
            }

            is VoiceCommandIrKey -> {
                val sender = getRemoteLink() ?: return callback.invoke(Exception("Error: device not connected"))
                // An IR key is sent by its name; VoiceCommandIrKeyCode below sends a numeric code
                // together with its rcKey.
                sender.sendKey(context, command.key, callback)
            }

            is VoiceCommandIrKeyCode -> {
                val sender = getRemoteLink() ?: return callback.invoke(Exception("Error: device not connected"))
                sender.sendKeyCode(context, command.code, command.rcKey, callback)
                // Returning here ends dispatchCommand as soon as the key code send has been
                // started.
                return
            }

            is AppFromAppFragment -> {
                // Haptic feedback is given before the session is looked up, so it happens even
                // when the command fails for want of a session.
                hapticFeedback()
                // App launches need a device session and then its plugin; either one missing fails
                // the same way as no sender.
                val sender = getDeviceSession() ?: return callback.invoke(Exception("Error: device not connected"))
                // appId is checked before the plugin lookup, so a missing id succeeds even when
                // the session has no plugin.
                val appId = command.appProps.appId
                // A missing app id completes as success without sending anything.
                if (appId == null) {
                    callback.invoke(null)
                    return
                }

                val plugin = sender.plugin ?: return callback.invoke(Exception("Error: device not connected"))
                // This cast throws if the plugin's adapter is null or not a RemoteViewModel.
                val appHost = plugin.adapter as RemoteViewModel
                // The app id is sent as text through remoteClient; if remoteClient is null the ?.
                // skips the send and callback is not called.
                appHost.remoteClient?.sendText(appId, callback)
                return
            }

            is VoiceCommandRemoteUi -> {
                // The remote UI, key text, key code and release branches all vibrate before the
                // lookup, so a failed lookup still gives feedback.
                hapticFeedback()
                val sender = getRemoteLink() ?: return callback.invoke(Exception("Error: device not connected"))
                sender.sendGeneric(context, callback)
                return
            }

            is VoiceCommandSendKeyText -> {
                hapticFeedback()
                // Text and release use getIrHandler, remote UI and key codes use getRemoteLink;
                // both return null unless App.currentAdapter is an IrProvider.
                val sender = getIrHandler() ?: return callback.invoke(Exception("Error: device not connected"))
                sender.sendText(context, command.text, callback)
                return
            }

            is VoiceCommandSendKeyCode -> {
                hapticFeedback()
                val sender = getRemoteLink() ?: return callback.invoke(Exception("Error: device not connected"))
                // sendKeyCodeWithCallback takes the code alone, without an rcKey.
                sender.sendKeyCodeWithCallback(context, command.code, callback)
                return
            }

            is VoiceCommandRelease -> {
                hapticFeedback()
                val handler = getIrHandler() ?: return callback.invoke(Exception("Error: device not connected"))
                // release only gets the callback; no context is passed.
                handler.release(callback)
                return
            }
// }

// companion object {
        /**
         * This lookup and the next go through IrProvider, not RemoteViewModel.
         */
        fun getIrHandler(): IrHandler? =
            (App.currentAdapter as? IrProvider)
                ?.getInputPlugin()

        /**
         * Null either when the adapter is not an IrProvider or when its getRemoteController
         * returns null; callers can't tell these apart.
         */
        fun getRemoteLink(): RemoteLink? =
            (App.currentAdapter as? IrProvider)
                ?.getRemoteController()
// }
