package app.remote4

import android.content.Context
import android.os.Bundle
import android.view.View
import app.analytics.AnalyticsEvent
import app.callbacks.ActivityCallback
import app.callbacks.NegativeButtonCallback
import app.device.DeviceType
import app.dispatch2.DispatchLambda
import app.log.Logger
import app.reader.ActionLambda
import app.remote.RemotePresenter
import app.remote.command.Command
import app.remote.command.CommandReceiver
import app.remote.command.KeyCommand
import app.remote.command.RemoteHost
import app.remote2.RemoteController
import app.session.LearnMoreTab
import app.timer.CountdownTimer
import app.touch.TouchListener
import app.ui.dialogs.DialogFactory
import com.bumptech.glide.d
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.topbar.TopBarView

/**
 * Remote screen for IR devices. On a device that is not an external TV, a button from the external TV
 * list whose code in the last used remote map is empty shows a dialog instead of being sent.
 */
abstract class IrRemotePresenter : RemotePresenter(), CommandReceiver {

    val touchListener = TouchListener(ActionLambda(this, 15))

    final override fun getContext(): Context = this

    final override fun getCommandReceiverCountdownTimer(): CountdownTimer = countdownTimer

    override fun send(command: Command, event: AnalyticsEvent, callback: ((Any?) -> Unit)?) {
        // Throws when the state key is missing, and valueOf throws for a name that is not a
        // LearnMoreTab.
        val state = d.p().getString("curr_session_state_name", null)!!
        Logger.e("aocira", "IR Asked to send from state: ${LearnMoreTab.valueOf(state)}")

        // Without a connected device nothing is sent and the callback is never invoked.
        val device = getConnectedDevice() ?: return
        var isExternalTv = false
        // External TV devices always send normally.
        if (device.deviceType != DeviceType.EXTERNAL_TV) {
            val keyCommand = command as? KeyCommand
            if (keyCommand != null) {
                val externalTvBtns = d.p().getStringList("external_tv_btns_list")!!
                val key = keyCommand.key
                if (externalTvBtns.contains(key)) {
                    // The map is loaded from preferences once and cached on RemoteController.
                    if (RemoteController.remoteMap == null) {
                        RemoteController.remoteMap = d.p().getStringMap("last_used_remote_map")
                    }
                    val remoteMap = RemoteController.remoteMap
                    if (remoteMap != null) {
                        // Only an empty code counts; a key absent from the map gives null and is
                        // sent normally.
                        isExternalTv = remoteMap[key] == ""
                    }
                }
            }
        }

        if (isExternalTv) {
            val stateName = d.p().getString("curr_session_state_name", null)!!
            Logger.e("aocira", "Seems like tv ${LearnMoreTab.valueOf(stateName)}")
            // The callback is invoked with null before the dialog, even when no anchor exists.
            callback?.invoke(null)
            // No dialog is shown without an anchor.
            val anchor = viewBinding.anchorLayoutBinding ?: return
            val onConfirm = ActivityCallback(this, 23)
            DialogFactory.create(
                this,
                titleRes = 2131886855,
                messageRes = 2131886854,
                onPositive = DispatchLambda(onConfirm, 1),
                positiveTextRes = 2131886853,
                onNegative = NegativeButtonCallback,
                negativeTextRes = 2131886852,
                iconRes = 2131231490,
            ).show(anchor)
        } else {
            val stateName = d.p().getString("curr_session_state_name", null)!!
            Logger.e("aocira", "Seems like normal btn ${LearnMoreTab.valueOf(stateName)}")
            super.send(command, event, callback)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        FirebaseCrashlytics.getInstance().log("aocira: ir cleaning props")
        // Controller and config are reset before super.onCreate runs.
        App.remoteController = RemoteController()
        App.remoteConfig = null
        super.onCreate(savedInstanceState)

        (viewBinding.topBarBinding as TopBarView).backButton?.apply {
            visibility = View.VISIBLE
            setOnTouchListener(touchListener)
        }
    }

    final override fun onDestroy() {
        super.onDestroy()
        FirebaseCrashlytics.getInstance().log("aocira: Nullyfying device")
        // Cleared only after super.onDestroy has run.
        App.remoteController = null
    }

    final override fun getCommandReceiver(): RemoteHost = this
}
